/*
 * Lists suppliers, with their electronic-invoicing details, obtained from the report service. The
 * query filters on an optional purchase period, an optional name or RUT text, active state and one
 * of four source options, and sorts by the chosen order. Consultar or Enter in the search field
 * runs loadData, which refills the supplier and totals tables and then recomputes which buttons
 * are enabled. Actions on the selected rows map each view row to its hidden "idProveedor" value
 * through the last loaded report. Those actions are copying e-mails, making a PDF of supplier
 * sheets, printing those sheets, and marking suppliers active or inactive. A separate selection
 * listener calls updateButtonStates whenever the table selection settles, so the
 * selection-dependent controls follow it.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.ent.DocumentTypes;
import reutil.Periodo;
import reutil.PosisImpBasic;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * All controls register this dialog as their listener, and each handler picks the branch by
 * comparing the event source against the fields.
 */
public class SupplierListDialog2 extends javax.swing.JDialog implements 
    ActionListener, ItemListener, MouseListener {

    /**
     * Last period chosen in the period picker; periodCheck cannot stay ticked while this is null.
     */
    private Periodo selectedEntity;

    /**
     * Report from the last successful query; it holds both the visible columns, such as "Email",
     * and the hidden "idProveedor" per row.
     */
    private Informe listData;

    private JButton consultButton;
    private JButton exportButton;

    private ButtonGroup stateGroup;
    /**
     * Created but never given any buttons.
     */
    private ButtonGroup placeholderGroup;
    private ButtonGroup sourceGroup;
    private ButtonGroup extraGroup;

    private JButton copyEmailsButton;
    private JButton popupButton;
    private JButton selectEntityButton;

    private JComboBox orderCombo;

    private JCheckBox includeNameCheck;
    private JCheckBox periodCheck;

    private JLabel selectedLabel;
    private JLabel activeLabel;
    private JLabel orderLabel;
    private JLabel invoiceLabel;

    private JPanel mainPanel;
    private JPanel topPanel;
    private JPanel listPanel;
    private JPanel westPanel;
    private JPanel searchButtonsPanel;
    private JPanel actionsPanel;
    private JPanel filterPanel;
    private JPanel sourcePanel;

    private JScrollPane totalsScroll;
    private JScrollPane filtersScroll;

    private JMenuItem pdfMenuItem;
    private JMenuItem printMenuItem;
    private JMenuItem markActiveMenuItem;
    private JMenuItem markInactiveMenuItem;
    private JPopupMenu contextMenu;

    private JRadioButton activeRadio;
    private JRadioButton bothRadio;
    private JRadioButton anyRadio;
    private JRadioButton marketRadio;
    private JRadioButton siiRadio;
    private JRadioButton allRadio;
    private JRadioButton inactiveRadio;

    private JScrollPane listScroll;

    private JTable supplierTable;
    private JTable totalsTable;

    private JTextField searchField;
    private JTextField selectedEntityField;

    /**
     * The mark-active and mark-inactive menu items are built but hidden, so the popup shows only
     * the PDF and print entries.
     */
    public SupplierListDialog2(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        markActiveMenuItem.setVisible(false);
        markInactiveMenuItem.setVisible(false);

        // The listener is added after initComponents, because the table must exist, and before the
        // first updateButtonStates call.
        supplierTable.getSelectionModel().addListSelectionListener(new SupplierSelectionListener2(this));

        updateButtonStates();

        // Focus starts in the name/RUT search field, which is ticked by default, so typing and
        // Enter run a query at once.
        searchField.requestFocus();

        UtilI.showWindow(this, 1016, -1);
    }

    /**
     * Package-private so SupplierSelectionListener2 can call it. The copy, PDF and print actions
     * need at least one selected row, and Exportar needs a loaded report.
     */
    final void updateButtonStates() {
        exportButton.setEnabled(listData != null);

        boolean selected = supplierTable.getSelectedRow() != -1;

        copyEmailsButton.setEnabled(selected);
        pdfMenuItem.setEnabled(selected);
        printMenuItem.setEnabled(selected);

        // The permission check runs after the selection check, so it can only take enabling away,
        // never grant it.
        if (!Permiso.ok(4006)) {
            // Sin la autorizacion 4006 no se pueden generar PDF ni imprimir datos.
            pdfMenuItem.setEnabled(false);
            printMenuItem.setEnabled(false);
        }
    }

    private void initComponents() {
        // Three groups make the radio buttons mutually exclusive: stateGroup for active, inactive
        // or both, sourceGroup for the four source options, and extraGroup, which stays empty.
        stateGroup = new ButtonGroup();
        placeholderGroup = new ButtonGroup();
        extraGroup = new ButtonGroup();
        contextMenu = new JPopupMenu();
        pdfMenuItem = new JMenuItem();
        printMenuItem = new JMenuItem();
        markActiveMenuItem = new JMenuItem();
        markInactiveMenuItem = new JMenuItem();
        sourceGroup = new ButtonGroup();
        mainPanel = new JPanel();
        topPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        westPanel = new JPanel();
        searchButtonsPanel = new JPanel();
        consultButton = new JButton();
        exportButton = new JButton();
        filtersScroll = new JScrollPane();
        filterPanel = new JPanel();
        activeLabel = new JLabel();
        periodCheck = new JCheckBox();
        orderLabel = new JLabel();
        orderCombo = new JComboBox<>();
        selectedEntityField = new JTextField();
        activeRadio = new JRadioButton();
        inactiveRadio = new JRadioButton();
        bothRadio = new JRadioButton();
        selectEntityButton = new JButton();
        includeNameCheck = new JCheckBox();
        searchField = new JTextField();
        invoiceLabel = new JLabel();
        sourcePanel = new JPanel();
        siiRadio = new JRadioButton();
        marketRadio = new JRadioButton();
        anyRadio = new JRadioButton();
        allRadio = new JRadioButton();
        listPanel = new JPanel();
        listScroll = new JScrollPane();
        supplierTable = new JTable();
        actionsPanel = new JPanel();
        selectedLabel = new JLabel();
        copyEmailsButton = new JButton();
        popupButton = new JButton();
        pdfMenuItem.setText("Generar PDF c/datos");
        pdfMenuItem.addActionListener(this);
        contextMenu.add(pdfMenuItem);
        printMenuItem.setText("Imprimir Datos");
        printMenuItem.addActionListener(this);
        contextMenu.add(printMenuItem);
        markActiveMenuItem.setText("Marcar como Activo(s)");
        markActiveMenuItem.addActionListener(this);
        contextMenu.add(markActiveMenuItem);
        markInactiveMenuItem.setText("Marcar como Inactivo(s)");
        markInactiveMenuItem.addActionListener(this);
        contextMenu.add(markInactiveMenuItem);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Proveedores, vista c/info de Fact.Electr\u00f3nica");
        mainPanel.setPreferredSize(new java.awt.Dimension(794, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());
        topPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        topPanel.setPreferredSize(new java.awt.Dimension(484, 190));
        topPanel.setLayout(new java.awt.BorderLayout());
        totalsScroll.setPreferredSize(new java.awt.Dimension(235, 402));
        totalsTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
        totalsScroll.setViewportView(totalsTable);
        topPanel.add(totalsScroll, java.awt.BorderLayout.EAST);
        westPanel.setPreferredSize(new java.awt.Dimension(490, 123));
        westPanel.setLayout(new java.awt.BorderLayout());
        searchButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));
        consultButton.setText("Consultar");
        consultButton.addActionListener(this);
        searchButtonsPanel.add(consultButton);
        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        searchButtonsPanel.add(exportButton);
        westPanel.add(searchButtonsPanel, java.awt.BorderLayout.SOUTH);
        filtersScroll.setBorder(null);
        // The filter panel uses absolute positions and can be taller than the top area, so it sits
        // in a scroll pane with a permanent vertical bar.
        filtersScroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        activeLabel.setText("Activos?");
        filterPanel.add(activeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 112, -1, -1));
        periodCheck.setText("Per\u00edodo c/Compra");
        periodCheck.addItemListener(this);
        filterPanel.add(periodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 27, -1, -1));
        orderLabel.setText("Ordenamiento");
        filterPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 0, -1, -1));
        orderCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Nombre", "RUT", "Nombre Corto", "Tipo->Nombre", "Comuna->Nombre" }));
        filterPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 0, 153, -1));
        selectedEntityField.setEditable(false);
        filterPanel.add(selectedEntityField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, 171, -1));
        stateGroup.add(activeRadio);
        // Active suppliers are the default state filter.
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        filterPanel.add(activeRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 108, -1, -1));
        stateGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        filterPanel.add(inactiveRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 108, -1, -1));
        stateGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        filterPanel.add(bothRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 108, -1, -1));
        selectEntityButton.setText("...");
        selectEntityButton.addActionListener(this);
        filterPanel.add(selectEntityButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 27, -1, -1));
        // Ticked by default, so text typed in searchField filters the list unless the box is
        // cleared.
        includeNameCheck.setSelected(true);
        includeNameCheck.setText("Nombre/RUT");
        includeNameCheck.addItemListener(this);
        filterPanel.add(includeNameCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 54, -1, -1));
        // Pressing Enter in the search field fires an action event that runs the query.
        searchField.addActionListener(this);
        filterPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, 171, -1));
        invoiceLabel.setText("c/Fact.Electr\u00f3nica?");
        filterPanel.add(invoiceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 85, -1, -1));
        sourcePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));
        sourceGroup.add(siiRadio);
        siiRadio.setText("portal SII");
        sourcePanel.add(siiRadio);
        sourceGroup.add(marketRadio);
        marketRadio.setText("mercado");
        sourcePanel.add(marketRadio);
        sourceGroup.add(anyRadio);
        // "cualquiera" is the default source option.
        anyRadio.setSelected(true);
        anyRadio.setText("cualquiera");
        sourcePanel.add(anyRadio);
        sourceGroup.add(allRadio);
        allRadio.setText("todos");
        sourcePanel.add(allRadio);
        filterPanel.add(sourcePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 81, 342, 28));
        filtersScroll.setViewportView(filterPanel);
        westPanel.add(filtersScroll, java.awt.BorderLayout.CENTER);
        topPanel.add(westPanel, java.awt.BorderLayout.WEST);
        mainPanel.add(topPanel, java.awt.BorderLayout.NORTH);
        listPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Proveedores", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        listPanel.setLayout(new java.awt.BorderLayout());
        supplierTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
        supplierTable.addMouseListener(this);
        listScroll.setViewportView(supplierTable);
        listPanel.add(listScroll, java.awt.BorderLayout.CENTER);
        mainPanel.add(listPanel, java.awt.BorderLayout.CENTER);
        actionsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 4, 4));
        selectedLabel.setText("Sobre los seleccionados:");
        actionsPanel.add(selectedLabel);
        copyEmailsButton.setText("Copiar e-mails");
        copyEmailsButton.addActionListener(this);
        actionsPanel.add(copyEmailsButton);
        popupButton.setText("...");
        // The "..." button uses a mouse listener, not an action listener, so its popup opens on
        // press at the pointer position.
        popupButton.addMouseListener(this);
        actionsPanel.add(popupButton);
        mainPanel.add(actionsPanel, java.awt.BorderLayout.SOUTH);
        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Buttons, the search field and the popup menu items all come through this one dispatcher.
        if (e.getSource() == consultButton) {
            onConsultClicked(e);
        } 

        else if (e.getSource() == exportButton) {
            exportHtmlReport(e);
        } 

        else if (e.getSource() == selectEntityButton) {
            chooseEntity(e);
        } 

        else if (e.getSource() == searchField) {
            onSearchAction(e);
        } 

        else if (e.getSource() == copyEmailsButton) {
            copyEmails(e);
        } 

        else if (e.getSource() == pdfMenuItem) {
            exportPdf(e);
        } 

        else if (e.getSource() == printMenuItem) {
            printPdf(e);
        } 

        else if (e.getSource() == markActiveMenuItem) {
            markActive(e);
        } 

        else if (e.getSource() == markInactiveMenuItem) {
            markInactive(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Ticking periodCheck goes through the same kind of guard as in the fund report list;
        // ticking includeNameCheck moves focus to the search field.
        if (e.getSource() == periodCheck) {
            onDateFilterToggled(e);
        } 

        else if (e.getSource() == includeNameCheck) {
            focusSearchField(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == supplierTable) {
            openOnDoubleClick(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    /**
     * The popup opens on press, at the coordinates of the press inside the button.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.getSource() == popupButton) {
            showContextMenu(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    /**
     * Joins the "Email" values of the selected rows with ", " and skips empty ones. For selected
     * rows with "a@x", "" and "b@y", the text is "a@x, b@y".
     */
    private void copyEmails(ActionEvent e) {
        int pos = listData.getNCol("Email");
        int rows[] = UtilI.getSelectedRows(supplierTable);
        String text = "";
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            String s = "" + listData.get(row, pos);
            if (s.length() == 0) {
                continue;
            }
            if (text.length() == 0) {
                text += s;
            } else {
                text += ", " + s;
            }
        }
        // If the clipboard cannot be used, the same text is shown in a dialog for manual copying,
        // and the success message is skipped.
        try {
            UtilI.copyToClipboard(text);
        } catch (Exception ex) {
            UtilI.showTextDialog(this, "E-mails de Proveedores", text);
            return;
        }
        UtilI.showMessage(this, "Los e-mails han sido copiados al portapapeles.");
    }

    /**
     * A double click opens the supplier editor non-modally for the row's hidden id; with no row
     * selected, nothing happens.
     */
    private void openOnDoubleClick(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        int row = supplierTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        int id = (Integer) listData.getExtra(row, "idProveedor");
        new SupplierDialog(this, false, id, false);
    }

    /**
     * Writes the loaded report as HTML under a fixed suggested name; a failure is shown and
     * nothing else changes.
     */
    private void exportHtmlReport(ActionEvent e) {
        try {
            listData.exportar(this, "Informe_ListadoProveedoresVistaFE.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Undoes a tick on the period box while no period has been picked.
     */
    private void onDateFilterToggled(ItemEvent e) {
        if (selectedEntity == null) {
            periodCheck.setSelected(false);
        }
    }

    /**
     * Stores the period before ticking the box so that onDateFilterToggled accepts the tick; a
     * null result from the picker means it was cancelled.
     */
    private void chooseEntity(ActionEvent e) {
        VObtPeriodo dialog = new VObtPeriodo(this, null, selectedEntity);
        if (dialog.get() == null) {
            return;
        }
        selectedEntity = dialog.get();
        selectedEntityField.setText("" + selectedEntity);
        periodCheck.setSelected(true);
        updateButtonStates();
    }

    private void onConsultClicked(ActionEvent e) {
        loadData();
    }

    /**
     * Shared by Consultar, Enter in the search field and the mark actions, so every path reloads
     * with the current filter settings.
     */
    private void loadData() {
        // Pending edits in the dialog's fields are committed before their values are read.
        UtilI.commitEdits(this);
        Periodo dr = null;
        if (periodCheck.isSelected()) {
            dr = selectedEntity;
        }
        // BOTH is the fallback when neither activeRadio nor inactiveRadio is selected, which means
        // bothRadio.
        int active = DocumentTypes.BOTH;
        if (activeRadio.isSelected()) {
            active = DocumentTypes.ACTIVE;
        } else if (inactiveRadio.isSelected()) {
            active = DocumentTypes.INACTIVE;
        }
        // Name filtering is skipped, with null sent, when the box is unticked or the field is
        // empty.
        String name = null;
        if (includeNameCheck.isSelected() && searchField.getText().length() > 0) {
            name = searchField.getText();
        }
        try {
            listData = facturacion.app.AppContext.ReportService.listSuppliers(
                facturacion.app.AppContext.Session, 
                orderCombo.getSelectedIndex(), 
                name, 
                dr, 
                active, 
                siiRadio.isSelected(), 
                marketRadio.isSelected(), 
                anyRadio.isSelected()
            );
        } catch (Exception ex) {
            // On failure the tables and listData keep the previous results.
            UtilI.showError(this, ex);
            return;
        }
        refreshTables();
    }

    /**
     * The supplier table gets an eleven-entry width array plus 740, and the totals come from the
     * report inside listData. Updating buttons last lets Exportar turn on after the first load.
     */
    private void refreshTables() {
        int wm[] = { 10, 9, 20, 15, 9, 8, 13, 4, 6, 19, 19 };
        UtilI.fillTable(supplierTable, wm, listData, 740);
        UtilI.fillTable(totalsTable, new int[] { 60, 40 }, listData.getInfTotales());
        updateButtonStates();
    }

    /**
     * Builds a print setup with a Tahoma font and a 215 by 278 page size, loads the selected
     * supplier ids into the sheet printer, and writes the PDF to a fixed file in the work
     * directory. The file is opened only if writing succeeds, and each run overwrites it.
     */
    private void exportPdf(ActionEvent e) {
        Vector ids = getSelectedSupplierIds();
        PosisImpBasic ps = new PosisImpBasic();
        ps.tipoLetra = "Tahoma";
        ps.porteX = 215;
        ps.porteY = 278;
        SupplierSheetPrinter sp = new SupplierSheetPrinter(this, null, ps);
        sp.setSupplierIds(ids);
        try {
            sp.exportPdf(
                Util.getWorkDir() + File.separator + "fichas_proveedores" + ".pdf"
            );
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        UtilI.openFile(Util.getWorkDir() + File.separator + "fichas_proveedores" + ".pdf");
    }

    /**
     * Same setup as exportPdf but sends the sheets to the printer, with no error handling here.
     */
    private void printPdf(ActionEvent e) {
        Vector ids = getSelectedSupplierIds();
        PosisImpBasic ps = new PosisImpBasic();
        ps.tipoLetra = "Tahoma";
        ps.porteX = 215;
        ps.porteY = 278;
        SupplierSheetPrinter sp = new SupplierSheetPrinter(this, null, ps);
        sp.setSupplierIds(ids);
        sp.printAll();
    }

    private void showContextMenu(MouseEvent e) {
        contextMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * The confirm text switches to plural when more than one supplier is selected. After the
     * update the list is reloaded, and the extra updateButtonStates also covers a reload that
     * failed.
     */
    private void markActive(ActionEvent e) {
        Vector ids = getSelectedSupplierIds();
        String msg = "Est\u00e1 SEGURO de marcar el Cliente seleccionado como ACTIVO?";
        if (ids.size() > 1) {
            msg = "Est\u00e1 SEGURO de marcar TODOS los Clientes seleccionados como ACTIVOS?";
        }
        if (!UtilI.confirm(this, msg)) {
            return;
        }
        try {
            // Sends 1 for active, while markInactive sends 0 through the same call.
            facturacion.app.AppContext.DataAccess.setSuppliersActive(
                facturacion.app.AppContext.Session, 
                ids, 
                1
            );
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadData();
        updateButtonStates();
    }

    /**
     * Mirror of markActive, sending 0 to the same data-access call.
     */
    private void markInactive(ActionEvent e) {
        Vector ids = getSelectedSupplierIds();
        String msg = "Est\u00e1 SEGURO de marcar el Cliente seleccionado como INACTIVO?";
        if (ids.size() > 1) {
            msg = "Est\u00e1 SEGURO de marcar TODOS los Clientes seleccionados como INACTIVOS?";
        }
        if (!UtilI.confirm(this, msg)) {
            return;
        }
        try {
            facturacion.app.AppContext.DataAccess.setSuppliersActive(
                facturacion.app.AppContext.Session, 
                ids, 
                0
            );
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadData();
        updateButtonStates();
    }

    /**
     * Moves the cursor to the search field only when the box has just been ticked.
     */
    private void focusSearchField(ItemEvent e) {
        if (includeNameCheck.isSelected()) {
            searchField.requestFocus();
        }
    }

    private void onSearchAction(ActionEvent e) {
        loadData();
    }

    /**
     * Turns each selected row into its hidden "idProveedor" value from the last loaded report;
     * with no selection, it returns an empty Vector.
     */
    private Vector getSelectedSupplierIds() {
        Vector ids = new Vector();
        int rows[] = UtilI.getSelectedRows(supplierTable);
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            ids.add(
                (Integer) listData.getExtra(row, "idProveedor")
            );
        }
        return ids;
    }

}
