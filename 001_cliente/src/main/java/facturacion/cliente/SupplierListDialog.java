/*
 * Shows a supplier list queried from the report service and offers actions on it. The filters
 * (sort order, optional purchase period, upper-cased search text, the inactive flag and the column
 * format) feed loadSuppliers, which stores the result in suppliers and fills both tables. Every
 * button, check box and the popup item routes through the listener methods to one handler each.
 * Those handlers read suppliers, using the table's selected row indexes as indexes into that
 * report. updateButtonStates runs at startup, after each load and on every settled selection
 * change, so actions stay disabled until their data exists.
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

import javax.swing.JFrame;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.PaymentCondition;
import reutil.Periodo;
import reutil.PosisImpBasic;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class SupplierListDialog extends javax.swing.JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Value returned by the VObtPeriodo dialog; null until the user picks one, and used as the
     * period filter only while purchasePeriodCheckBox is checked.
     */
    private Periodo selectedClient;
    /**
     * Last report loaded without error; null before the first query, which is why export and
     * e-mail start disabled.
     */
    private Informe suppliers;

    // Constructor
    public SupplierListDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Registered after initComponents, because the table must already exist; the following
        // call disables every action, since no report is loaded and no row is selected yet.
        supplierTable.getSelectionModel().addListSelectionListener(new SupplierSelectionListener(this));
        updateButtonStates();

        searchField.requestFocus();
        
        // Shown last, so listeners and the initial button state are in place before the window
        // appears.
        UtilI.showWindow(this);
    }

    /**
     * Data rules come first: export and e-mail need a loaded report, while PDF, print and payment
     * assignment need a selected row. Permission checks then only ever disable, never enable.
     */
    final void updateButtonStates()
    {
        exportButton.setEnabled(this.suppliers != null);
        emailButton.setEnabled(this.suppliers != null);
        int selRow= supplierTable.getSelectedRow();
        pdfButton.setEnabled(selRow != -1);
        printButton.setEnabled(selRow != -1);
        assignPaymentItem.setEnabled(selRow != -1);

        if (!reutil.Permiso.ok(4006))
        {
            pdfButton.setEnabled(false);
            printButton.setEnabled(false);
        }

        // The else binds to the inner if. Without code 4012, assignment needs code 1102 and
        // exactly one selected row. For example, a user holding only 1102 who selects three rows
        // gets the item disabled, while holding 4012 allows any non-empty selection.
        if (!reutil.Permiso.ok(4012))
            if (!reutil.Permiso.ok(1102))
                assignPaymentItem.setEnabled(false);
            else if (supplierTable.getSelectedRowCount() != 1)
                assignPaymentItem.setEnabled(false);
    }


    /**
     * Builds the widget tree and registers this dialog as listener on each interactive component,
     * so all events arrive in the dispatch methods below.
     */
    private void initComponents() {
        popupMenu = new javax.swing.JPopupMenu();
        assignPaymentItem = new javax.swing.JMenuItem();
        formatGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        filtersPanel = new javax.swing.JPanel();
        clientButton = new javax.swing.JButton();
        clientField = new javax.swing.JTextField();
        sortComboBox = new javax.swing.JComboBox<String>();
        sortLabel = new javax.swing.JLabel();
        purchasePeriodCheckBox = new javax.swing.JCheckBox();
        actionsPanel = new javax.swing.JPanel();
        consultButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        emailButton = new javax.swing.JButton();
        includeInactiveCheckBox = new javax.swing.JCheckBox();
        formatLabel = new javax.swing.JLabel();
        shortFormatRadio = new javax.swing.JRadioButton();
        longFormatRadio = new javax.swing.JRadioButton();
        nameRutCheckBox = new javax.swing.JCheckBox();
        searchField = new javax.swing.JTextField();
        tablePanel = new javax.swing.JPanel();
        tableScroll = new javax.swing.JScrollPane();
        supplierTable = new javax.swing.JTable();
        bottomPanel = new javax.swing.JPanel();
        selectedDataLabel = new javax.swing.JLabel();
        pdfButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        popupButton = new javax.swing.JButton();

        assignPaymentItem.setText("Asignar Condición de Pago...");
        assignPaymentItem.addActionListener(this);
        popupMenu.add(assignPaymentItem);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Proveedores");

        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        optionsPanel.setPreferredSize(new java.awt.Dimension(484, 216));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        totalsScroll.setPreferredSize(new java.awt.Dimension(235, 402));

        // Starts with no rows or columns; loadSuppliers fills it after each query.
        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

        filtersPanel.setLayout(new AbsoluteLayout());

        clientButton.setText("...");
        clientButton.addActionListener(this);
        filtersPanel.add(clientButton, new AbsoluteConstraints(306, 36, -1, -1));

        clientField.setEditable(false);
        filtersPanel.add(clientField, new AbsoluteConstraints(135, 36, 171, -1));

        sortComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Nombre", "RUT", "Nombre Corto" }));
        filtersPanel.add(sortComboBox, new AbsoluteConstraints(135, 9, 153, -1));

        sortLabel.setText("Ordenamiento");
        filtersPanel.add(sortLabel, new AbsoluteConstraints(27, 9, -1, -1));

        purchasePeriodCheckBox.setText("Período Compra");
        purchasePeriodCheckBox.addItemListener(this);
        filtersPanel.add(purchasePeriodCheckBox, new AbsoluteConstraints(9, 36, -1, -1));

        actionsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

        consultButton.setText("Consultar");
        consultButton.addActionListener(this);
        actionsPanel.add(consultButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        actionsPanel.add(exportButton);

        emailButton.setText("Lista de E-Mails...");
        emailButton.addActionListener(this);
        actionsPanel.add(emailButton);

        filtersPanel.add(actionsPanel, new AbsoluteConstraints(0, 153, 477, 27));

        includeInactiveCheckBox.setText("Incluir Inactivos");
        filtersPanel.add(includeInactiveCheckBox, new AbsoluteConstraints(9, 117, -1, -1));

        formatLabel.setText("Formato col.:");
        filtersPanel.add(formatLabel, new AbsoluteConstraints(27, 94, -1, -1));

        formatGroup.add(shortFormatRadio);
        shortFormatRadio.setSelected(true);
        shortFormatRadio.setText("corto");
        filtersPanel.add(shortFormatRadio, new AbsoluteConstraints(135, 90, -1, -1));

        formatGroup.add(longFormatRadio);
        longFormatRadio.setText("largo");
        filtersPanel.add(longFormatRadio, new AbsoluteConstraints(207, 90, -1, -1));

        nameRutCheckBox.setSelected(true);
        nameRutCheckBox.setText("Nombre/RUT");
        nameRutCheckBox.addItemListener(this);
        filtersPanel.add(nameRutCheckBox, new AbsoluteConstraints(9, 63, -1, -1));

        searchField.addActionListener(this);
        filtersPanel.add(searchField, new AbsoluteConstraints(135, 63, 171, -1));

        optionsPanel.add(filtersPanel, java.awt.BorderLayout.WEST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        tablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Proveedores", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        tablePanel.setLayout(new java.awt.BorderLayout());

        supplierTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Only double-clicks are acted on; see openSupplierOnDoubleClick.
        supplierTable.addMouseListener(this);
        tableScroll.setViewportView(supplierTable);

        tablePanel.add(tableScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(tablePanel, java.awt.BorderLayout.CENTER);

        bottomPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        selectedDataLabel.setText("Datos de proveedores seleccionados:");
        bottomPanel.add(selectedDataLabel);

        pdfButton.setText("Generar PDF");
        pdfButton.addActionListener(this);
        bottomPanel.add(pdfButton);

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        bottomPanel.add(printButton);

        popupButton.setText("...");
        // Uses a mouse listener instead of an action listener because showPopupMenu needs the
        // press coordinates to place the menu.
        popupButton.addMouseListener(this);
        bottomPanel.add(popupButton);

        mainPanel.add(bottomPanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Dispatches by event source. Pressing Enter in searchField reloads just like Consultar, and
     * the export button produces the HTML report.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == clientButton)
            selectClient(e);
        else if (e.getSource() == consultButton)
            onConsult(e);
        else if (e.getSource() == exportButton)
            printReport(e);
        else if (e.getSource() == emailButton)
            copyEmailsToClipboard(e);
        else if (e.getSource() == pdfButton)
            exportSupplierCards(e);
        else if (e.getSource() == printButton)
            printSupplierCards(e);
        else if (e.getSource() == assignPaymentItem)
            assignPaymentCondition(e);
        else if (e.getSource() == searchField)
            onSearchEntered(e);
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getSource() == purchasePeriodCheckBox)
            onPurchasePeriodToggled(e);
        else if (e.getSource() == nameRutCheckBox)
            onNameRutToggled(e);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        if (e.getSource() == supplierTable)
            openSupplierOnDoubleClick(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e)
    {
        if (e.getSource() == popupButton)
            showPopupMenu(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {}

    /**
     * Joins column 6 of every report row, not only the selected ones, with ", " and skips empty
     * cells. For example, cells "a@x", "" and "b@y" give "a@x, b@y". A null cell becomes the text
     * "null" through string concatenation and is kept. It relies on emailButton being enabled only
     * once suppliers is non-null.
     */
    private void copyEmailsToClipboard(ActionEvent evt)
    {
        String emails= "";

        for (int i= 0; i < suppliers.size(); i++)
        {
            String str= "" + suppliers.get(i, 6);
            if (str.length() == 0)
                continue;
            
            if (emails.length() == 0)
                emails += str;
            else
                emails += (", " + str);
        }

        // If the clipboard cannot be used, the list is shown in a text dialog instead, and the
        // early return skips the success message.
        try
        {
            UtilI.copyToClipboard(emails);
        }
        catch (Exception e)
        {
            UtilI.showTextDialog(this, "E-mails de Proveedores", emails);
            return;
        }

        UtilI.showMessage(this, "Los e-mails han sido copiados al portapapeles.");
    }

    private void openSupplierOnDoubleClick(MouseEvent evt)
    {
        // Ignores single clicks, and clicks before any report exists.
        if (evt.getClickCount() != 2 || suppliers == null)
            return;

        int row= supplierTable.getSelectedRow();
        if (row == -1)
            return;
        // Reads the supplier id stored with that report row; the dialog opens non-modal, so
        // several can be open at once.
        int idProvider= (Integer) suppliers.getExtra(row, "idProveedor");

        new SupplierDialog(this, false, idProvider, false);
    }

    private void printReport(ActionEvent evt)
    {
        try
        {
            // Writes the whole report, not the selection, under this file name; the button is
            // enabled only when suppliers is non-null.
            suppliers.exportar(this, "Informe_ListadoProveedores.html");
        }
        catch (Exception e)
        {
            UtilI.showError(this, e);
            return;
        }
    }

    private void onPurchasePeriodToggled(ItemEvent evt)
    {
        // Keeps the box from staying checked until a period has been chosen; unchecking is always
        // allowed.
        if (selectedClient == null)
            purchasePeriodCheckBox.setSelected(false);
    }

    private void selectClient(ActionEvent evt)
    {
        // Opens preloaded with the current value; a null result means the user cancelled and the
        // previous choice is kept.
        VObtPeriodo dlg= new VObtPeriodo(this, null, selectedClient);
        if (dlg.get() == null)
            return;

        // Assigned before the box is checked, because checking it fires onPurchasePeriodToggled,
        // which would uncheck it again while selectedClient is still null.
        selectedClient= dlg.get();
        clientField.setText("" + selectedClient);
        purchasePeriodCheckBox.setSelected(true);
    }

    private void onConsult(ActionEvent evt)
    {
        loadSuppliers();
    }

    /**
     * Shared by Consultar, Enter in the search field and the refresh after a payment condition is
     * assigned.
     */
    private void loadSuppliers()
    {
        // Send query
        UtilI.commitEdits(this);

        Periodo period= null;
        // The chosen period is sent only while the box is checked; otherwise no period filter
        // applies.
        if (purchasePeriodCheckBox.isSelected())
            period= selectedClient;

        String regex= null;
        // An empty search box sends null rather than an empty pattern.
        if (searchField.getText().length() != 0)
            regex= Util.formatearMay(searchField.getText());
        
        try
        {
            // The sort index follows the combo order: 0 Nombre, 1 RUT, 2 Nombre Corto. suppliers
            // is replaced only on success, so a failed query leaves the previous report and table
            // in place, and buttons are not re-evaluated.
            suppliers= AppContext.ReportService.listSuppliers(AppContext.Session, sortComboBox.getSelectedIndex(),
                period, regex, includeInactiveCheckBox.isSelected(), longFormatRadio.isSelected());
        }
        catch (Exception e)
        {
            UtilI.showError(this, e);
            return;
        }

        // Fill supplierTable
        if (! longFormatRadio.isSelected())
        {
            // One width per column: 7 for the short format and 11 for the long one, which also
            // passes 740 to fillTable.
            int[] widths= new int[7];
            widths[0]= 11; widths[1]= 11; widths[2]= 22;
            widths[3]= 20; widths[4]= 11; widths[5]= 9; widths[6]= 16;
            UtilI.fillTable(supplierTable, widths, suppliers);
        }
        else
        {
            int[] widths= new int[11];
            widths[0]= 11; widths[1]= 11; widths[2]= 22;
            widths[3]= 20; widths[4]= 11; widths[5]= 9;
            widths[6]= 11; widths[7]= 16; widths[8]= 11;
            widths[9]= 16; widths[10]= 16;
            UtilI.fillTable(supplierTable, widths, suppliers, 740);
        }

        // Subtotals
        int[] widths= new int[2];
        widths[0]= 60; widths[1]= 40;
        // The totals report fills the side table as two columns weighted 60 and 40.
        UtilI.fillTable(totalsTable, widths, suppliers.getInfTotales());

        // Needed now that suppliers is non-null, so export and e-mail become enabled.
        updateButtonStates();
    }

    private void exportSupplierCards(ActionEvent evt)
    {
        // Collect selected supplier ids
        Vector idSupplierVector= new Vector();
        // Row indexes come straight from the table and are used as report indexes, so an empty
        // selection yields an empty id list.
        int[] rows= supplierTable.getSelectedRows();
        for (int i= 0; i < rows.length; i++)
        {
            int row= rows[i];
            idSupplierVector.add((Integer) suppliers.getExtra(row, "idProveedor"));
        }

        // Create print job
        PosisImpBasic setup= new PosisImpBasic();
        // Same font and page size as printSupplierCards; keep both in step.
        setup.tipoLetra= "Tahoma";
        setup.porteX= 215;
        setup.porteY= 278;
        
        SupplierSheetPrinter printer= new SupplierSheetPrinter(this, null, setup);
        printer.setSupplierIds(idSupplierVector);

        // Export PDF
        try
        {
            // Always writes the same file in the temp directory, replacing any earlier one.
            printer.exportPdf(Util.getTempDir() + File.separator + "fichas_proveedores.pdf");
        }
        catch (Exception e)
        {
            UtilI.showError(this, e);
            return;
        }

        // Reached only if the export succeeded; the path must match the one written above.
        UtilI.openFile(Util.getTempDir() + File.separator + "fichas_proveedores.pdf");
    }

    private void printSupplierCards(ActionEvent evt)
    {
        // Collect selected supplier ids
        Vector idSupplierVector= new Vector();
        int[] rows= supplierTable.getSelectedRows();
        for (int i= 0; i < rows.length; i++)
        {
            int row= rows[i];
            idSupplierVector.add((Integer) suppliers.getExtra(row, "idProveedor"));
        }

        // Create print job
        PosisImpBasic setup= new PosisImpBasic();
        setup.tipoLetra= "Tahoma";
        setup.porteX= 215;
        setup.porteY= 278;

        SupplierSheetPrinter printer= new SupplierSheetPrinter(this, null, setup);
        printer.setSupplierIds(idSupplierVector);
        // Sends the sheets straight to the printer; unlike the PDF path, no error handling
        // surrounds this call.
        printer.printAll();
    }

    private void showPopupMenu(MouseEvent evt)
    {
        // Placed at the press point relative to the component that received it, here popupButton.
        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Gathers the stored supplier ids of the selected rows, in selection order, using
     * UtilI.getSelectedRows rather than the table's own method.
     */
    private Vector getSelectedSupplierIds()
    {
        Vector rutVector= new Vector();
        int rows[]= UtilI.getSelectedRows(supplierTable);
        for (int i= 0; i < rows.length; i++)
        {
            int row= rows[i];
            rutVector.add(suppliers.getExtra(row, "idProveedor"));
        }
        return rutVector;
    }

    private void assignPaymentCondition(ActionEvent evt)
    {
        // Ids are captured before the modal dialog opens, so they reflect the selection at the
        // moment the menu item was chosen.
        Vector rutVector= getSelectedSupplierIds();

        // Select payment term
        PaymentTermSearchDialog dlg= new PaymentTermSearchDialog(this, true);

        // A null result means the search dialog was closed without choosing a term.
        if (dlg.getResult() == null)
            return;

        PaymentCondition term= (PaymentCondition) dlg.getResult();

        if (! UtilI.confirm(this, "Está seguro se asignar(les) la condición de pago " + term.description + "?"))
            return;

        // Assign term to suppliers
        try
        {
            // A single call assigns the term to every collected id; on failure nothing is
            // reloaded.
            AppContext.CatalogService.setPaymentCondition(AppContext.Session, rutVector, term.id);
        }
        catch (Exception e)
        {
            UtilI.showError(this, e);
            return;
        }

        // Refresh supplierTable
        loadSuppliers();
        updateButtonStates();
    }

    private void onNameRutToggled(ItemEvent evt)
    {
        // Checking the box only moves focus to the search field; unchecking does nothing here.
        if (nameRutCheckBox.isSelected())
            searchField.requestFocus();
    }

    private void onSearchEntered(ActionEvent evt)
    {
        loadSuppliers();
    }


    private javax.swing.JPanel actionsPanel;
    private javax.swing.JMenuItem assignPaymentItem;
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JButton clientButton;
    private javax.swing.JTextField clientField;
    private javax.swing.JButton consultButton;
    private javax.swing.JButton emailButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JPanel filtersPanel;
    private javax.swing.ButtonGroup formatGroup;
    private javax.swing.JLabel formatLabel;
    private javax.swing.JCheckBox includeInactiveCheckBox;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JCheckBox nameRutCheckBox;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JRadioButton shortFormatRadio;
    private javax.swing.JRadioButton longFormatRadio;
    private javax.swing.JButton pdfButton;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JButton popupButton;
    private javax.swing.JButton printButton;
    private javax.swing.JCheckBox purchasePeriodCheckBox;
    private javax.swing.JLabel selectedDataLabel;
    private javax.swing.JLabel sortLabel;
    private javax.swing.JComboBox<String> sortComboBox;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JTable supplierTable;
    private javax.swing.JTextField searchField;
    private javax.swing.JPanel tablePanel;
    private javax.swing.JTable totalsTable;
}
