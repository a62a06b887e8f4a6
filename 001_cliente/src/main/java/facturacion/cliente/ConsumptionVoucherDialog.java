/*
 * Shows one consumption voucher in a Swing dialog and drives its lifecycle: look it up by number,
 * display it, edit it, save it, annul it, delete it, print it, or export it to PDF for email. The
 * dialog runs on a small state machine held in status. Each action handler changes voucher or
 * status and then calls updateButtonStates, which derives every button's enablement from that
 * state, from the voucher's annulled flag and from the user's permissions. Loading always goes
 * through loadVoucher, then showVoucher, then clearFields and refreshItemsTable, so every display
 * path starts from a blank screen.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.ConsumptionVoucher;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.EmployeeAssignment;
import facturacion.ent.VoucherDetail;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Implements its own ActionListener and MouseListener, so every button and menu item registers
 * this dialog and the handler methods below pick the target by comparing the event source.
 */
public class ConsumptionVoucherDialog extends JDialog implements ActionListener, MouseListener {

    /**
     * The voucher being shown or edited. Handlers change it in place while editing, and it is
     * replaced only by a successful loadVoucher or by a fresh empty voucher after a delete.
     * clearFields and updateButtonStates read it, so it must be set before they run.
     */
    private ConsumptionVoucher voucher;
    /**
     * Table model behind guidesTable. openGuideDocument reads it by row index, so it must be the
     * same model most recently passed to fillTable for that table.
     */
    private Informe itemsModel;
    /**
     * Screen mode: 1 means nothing loaded yet, 2 means viewing, 4 means editing. No other value is
     * assigned anywhere in this class.
     */
    private int status;

    /**
     * Opens the dialog with no voucher loaded; initialize(-1) starts at once with the number
     * prompt.
     */
    public ConsumptionVoucherDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize(-1);
    }

    /**
     * Opens the dialog directly on voucher number, used when another dialog drills into a known
     * voucher.
     */
    public ConsumptionVoucherDialog(JDialog parent, boolean modal, int number) {
        super(parent, modal);
        initialize(number);
    }

    /**
     * Builds the widgets, then loads document types, which showVoucher's DocumentTypes.describe
     * and editDetailLine's detail types depend on. If that load fails the method returns before
     * showWindow, so the dialog is never made visible. With -1 it starts from an empty voucher and
     * prompts for a number. Otherwise it loads that number and falls back to status 1 if the load
     * or the permission check fails.
     */
    private void initialize(int number) {
        buildComponents();
        // The totals panel is hidden for the whole life of the dialog. Only totalField is ever
        // filled in.
        totalsPanel.setVisible(false);
        try {
            DocumentTypes.types = AppContext.CatalogService.loadDocumentTypes(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (number == -1) {
            voucher = new ConsumptionVoucher();
            status = 1;
            updateButtonStates();
            // The null event is fine because searchVoucher never reads its argument. If the user
            // cancels the prompt, the dialog opens in status 1 with only Buscar enabled.
            searchVoucher(null);
        } else {
            // The evaluation build blocks reviewing an existing voucher and disposes the dialog
            // before it is shown.
            if (UtilI.versionEvaluacion) {
                UtilI.showMessage(this, "En versión de evaluación no puede revisar vale de consumo");
                dispose();
                return;
            }
            if (loadVoucher(number)) {
                status = 2;
            } else {
                status = 1;
            }
            updateButtonStates();
        }
        UtilI.showWindow(this);
    }

    /**
     * Runs in two passes. First each control is enabled from status alone. Then the rules below
     * can only switch controls off, never back on. A new state rule therefore belongs in the first
     * pass, and a new restriction belongs after it.
     */
    private void updateButtonStates() {     // 1-Nuevo, 2-Consulta, 4-Modificar
        cancelButton.setEnabled(status == 4);
        searchButton.setEnabled(status == 2 || status == 1);
        previewButton.setEnabled(status == 2);
        printButton.setEnabled(status == 2);
        modifyButton.setEnabled(status == 2);
        saveButton.setEnabled(status == 4);
        deleteButton.setEnabled(status == 2);
        annulButton.setEnabled(status == 2);
        dateButton.setEnabled(status == 4);
        notesArea.setEditable(status == 4);
        popupButton.setEnabled(status == 2);
        correctNumberMenuItem.setEnabled(status == 2);
        // state 0 means the voucher is not annulled, so email and dispatch guide are offered only
        // for live vouchers being viewed.
        emailMenuItem.setEnabled(status == 2 && voucher.state==0);
        bodegaButton.setEnabled(status == 4);
        retiraButton.setEnabled(status == 4);
        // The clear buttons are offered only while editing and only when there is a person to
        // clear. selectBodega, selectRetiraPerson and the clear handlers call this method again to
        // refresh them.
        clearBodegaButton.setEnabled(status == 4 && voucher.hasWarehouseKeeper());
        clearRetiraButton.setEnabled(status == 4 && voucher.hasWithdrawer());
        dispatchGuideButton.setEnabled(status == 2 && voucher.state==0);

        // Control de permisos
        if (voucher!=null && voucher.state==1) {       // Si está anulado queda en solo consulta
            modifyButton.setEnabled(false);
            previewButton.setEnabled(false);
            printButton.setEnabled(false);
            annulButton.setEnabled(false);
        }
        // Permission 550 skips every restriction below. Permission 551 lets the user change only
        // vouchers dated today. For example, a user holding 551 but not 550 who views yesterday's
        // voucher loses modify, correct number, delete and annul.
        if (status==2 && !Permiso.ok(550)) {            // Si no tiene permiso especial 550
            if (!Permiso.ok(551) || !UtilFechas.esHoy(voucher.date)) {
                modifyButton.setEnabled(false);
                correctNumberMenuItem.setEnabled(false);
                deleteButton.setEnabled(false);
                // annullable is initialised false and nothing in this block changes it, so
                // whenever this branch runs the annul button ends up disabled.
                boolean annullable=false;
                AppContext.checkSession();
                if (!annullable) {
                    annulButton.setEnabled(false);
                }
            }
        }
        // The same 550/551 rule, applied while editing, locks only the warehouse-keeper fields.
        // The withdrawer fields stay editable.
        if (status==4 && !Permiso.ok(550)) {            // Si no tiene permiso especial 550
            if (!Permiso.ok(551) || !UtilFechas.esHoy(voucher.date)) {
                bodegaButton.setEnabled(false);
                clearBodegaButton.setEnabled(false);
            }
        }
        // The dispatch guide button requires either permission 602 or 603.
        if (!Permiso.ok(602) && !Permiso.ok(603)) dispatchGuideButton.setEnabled(false);
    }

    /**
     * Creates and places every widget with absolute pixel coordinates. Moving a control means
     * editing its AbsoluteConstraints x, y, width and height. Tables start with placeholder models
     * that clearFields and refreshItemsTable replace.
     */
    private void buildComponents() {
        popupMenu = new JPopupMenu();
        correctNumberMenuItem = new JMenuItem();
        emailMenuItem = new JMenuItem();
        contentPanel = new JPanel();
        mainTabs = new JTabbedPane();
        mainPanel = new JPanel();
        totalsPanel = new JPanel();
        netLabel = new JLabel();
        vatLabel = new JLabel();
        totalLabel = new JLabel();
        netField = new JTextField();
        vatField = new JTextField();
        totalField = new JTextField();
        exemptLabel = new JLabel();
        exemptField = new JTextField();
        taxLabel = new JLabel();
        taxField = new JTextField();
        detailTabs = new JTabbedPane();
        detailsPanel = new JPanel();
        detailsScroll = new JScrollPane();
        detailsTable = new JTable();
        notesPanel = new JPanel();
        notesScroll = new JScrollPane();
        notesArea = new JTextArea();
        numberLabel = new JLabel();
        numberField = new JTextField();
        nullLabel = new JLabel();
        dataPanel = new JPanel();
        dateLabel = new JLabel();
        dateField = new JTextField();
        dateButton = new JButton();
        workLabel = new JLabel();
        workField = new JTextField();
        extraDataPanel = new JPanel();
        moreDataPanel = new JPanel();
        bodegaLabel = new JLabel();
        retiraLabel = new JLabel();
        bodegaField = new JTextField();
        bodegaButton = new JButton();
        retiraButton = new JButton();
        retiraField = new JTextField();
        clearBodegaButton = new JButton();
        clearRetiraButton = new JButton();
        guidesPanel = new JPanel();
        guidesScroll = new JScrollPane();
        guidesTable = new JTable();
        registerPanel = new JPanel();
        registerLabel = new JLabel();
        dispatchGuideButton = new JButton();
        searchButton = new JButton();
        deleteButton = new JButton();
        cancelButton = new JButton();
        saveButton = new JButton();
        annulButton = new JButton();
        previewButton = new JButton();
        printButton = new JButton();
        popupButton = new JButton();
        modifyButton = new JButton();

        correctNumberMenuItem.setText("Corregir el número del documento");
        correctNumberMenuItem.addActionListener(this);
        popupMenu.add(correctNumberMenuItem);

        emailMenuItem.setText("Enviar por E-mail");
        emailMenuItem.addActionListener(this);
        popupMenu.add(emailMenuItem);

        // Disposing on close frees the dialog, so callers that open it modally get control back
        // once the user closes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Vale de Consumo");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        totalsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        netLabel.setText("Neto");
        totalsPanel.add(netLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(35, 50, -1, -1));

        vatLabel.setText("IVA");
        totalsPanel.add(vatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(35, 70, -1, -1));

        totalLabel.setText("Total");
        totalsPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(35, 110, -1, -1));

        netField.setEditable(false);
        netField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(netField, new org.netbeans.lib.awtextra.AbsoluteConstraints(105, 50, 80, -1));

        vatField.setEditable(false);
        vatField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(vatField, new org.netbeans.lib.awtextra.AbsoluteConstraints(105, 70, 80, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(105, 110, 80, -1));

        exemptLabel.setText("Exento");
        totalsPanel.add(exemptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(35, 30, -1, -1));

        exemptField.setEditable(false);
        exemptField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(exemptField, new org.netbeans.lib.awtextra.AbsoluteConstraints(105, 30, 80, -1));

        taxLabel.setText("+ IMP.");
        totalsPanel.add(taxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(35, 90, -1, -1));

        taxField.setEditable(false);
        taxField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(taxField, new org.netbeans.lib.awtextra.AbsoluteConstraints(105, 90, 80, -1));

        mainPanel.add(totalsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 54, 216, 153));

        detailsPanel.setLayout(new java.awt.BorderLayout());

        // Starts with no rows and no columns. refreshItemsTable supplies the real headers and data
        // through UtilI.fillTable.
        detailsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Double-clicks on a detail row reach editDetailLine through mouseClicked.
        detailsTable.addMouseListener(this);
        detailsScroll.setViewportView(detailsTable);

        detailsPanel.add(detailsScroll, java.awt.BorderLayout.CENTER);

        detailTabs.addTab("Detalles", detailsPanel);

        notesPanel.setLayout(new java.awt.BorderLayout());

        notesArea.setFont(new java.awt.Font("Courier", 0, 12));
        notesScroll.setViewportView(notesArea);

        notesPanel.add(notesScroll, java.awt.BorderLayout.CENTER);

        detailTabs.addTab("Notas", notesPanel);

        mainPanel.add(detailTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, 693, 198));

        numberLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        numberLabel.setText("Número");
        mainPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        numberField.setEditable(false);
        mainPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 70, -1));

        nullLabel.setFont(new java.awt.Font("Tahoma", 1, 18));
        nullLabel.setText("NULO");
        // NULO is shown only for annulled vouchers. clearFields hides it and showVoucher shows it
        // again when state is 1.
        mainPanel.add(nullLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 171, -1, -1));

        dataPanel.setBorder(BorderFactory.createTitledBorder(null, "Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        dataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dateLabel.setText("Fecha Emisión");
        dataPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        dateField.setEditable(false);
        dataPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 90, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        dataPanel.add(dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 27, -1, -1));

        workLabel.setText("Obra / Trabajo");
        dataPanel.add(workLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        workField.setEditable(false);
        dataPanel.add(workField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 288, -1));

        mainPanel.add(dataPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, 423, 90));

        mainTabs.addTab("Datos Principales", mainPanel);

        extraDataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        moreDataPanel.setBorder(BorderFactory.createTitledBorder("Más Datos"));
        moreDataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        bodegaLabel.setText("Bodeguero");
        moreDataPanel.add(bodegaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        retiraLabel.setText("Quien Retira");
        moreDataPanel.add(retiraLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        bodegaField.setEditable(false);
        moreDataPanel.add(bodegaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 36, 243, -1));

        bodegaButton.setText("...");
        bodegaButton.addActionListener(this);
        moreDataPanel.add(bodegaButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 36, -1, -1));

        retiraButton.setText("...");
        retiraButton.addActionListener(this);
        moreDataPanel.add(retiraButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 63, -1, -1));

        retiraField.setEditable(false);
        moreDataPanel.add(retiraField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 63, 243, -1));

        clearBodegaButton.setText("x");
        clearBodegaButton.addActionListener(this);
        moreDataPanel.add(clearBodegaButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 36, -1, -1));

        clearRetiraButton.setText("x");
        clearRetiraButton.addActionListener(this);
        moreDataPanel.add(clearRetiraButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 63, -1, -1));

        extraDataPanel.add(moreDataPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 522, 108));

        guidesPanel.setBorder(BorderFactory.createTitledBorder("Guía(s) asociada(s)"));
        guidesPanel.setLayout(new java.awt.BorderLayout());

        // The four placeholder columns are never shown to the user, because clearFields replaces
        // this model before the dialog becomes visible.
        guidesTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        guidesTable.addMouseListener(this);
        guidesScroll.setViewportView(guidesTable);

        guidesPanel.add(guidesScroll, java.awt.BorderLayout.CENTER);

        // FlowLayout(2) is FlowLayout.RIGHT, so the label and the guide button sit at the right
        // edge of the guides panel.
        registerPanel.setLayout(new java.awt.FlowLayout(2));

        registerLabel.setText("Registrar documento asociado :");
        registerPanel.add(registerLabel);

        dispatchGuideButton.setText("Guía Despacho");
        dispatchGuideButton.addActionListener(this);
        registerPanel.add(dispatchGuideButton);

        guidesPanel.add(registerPanel, java.awt.BorderLayout.SOUTH);

        extraDataPanel.add(guidesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 216, 522, 144));

        mainTabs.addTab("Más Datos", extraDataPanel);

        contentPanel.add(mainTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 5, 740, 470));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        contentPanel.add(deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 480, -1, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        contentPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 480, -1, -1));

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        contentPanel.add(modifyButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 480, -1, -1));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        contentPanel.add(saveButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(350, 480, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        contentPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(440, 480, -1, -1));

        annulButton.setText("Anular");
        annulButton.addActionListener(this);
        contentPanel.add(annulButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 480, -1, -1));

        previewButton.setText("Preview");
        previewButton.addActionListener(this);
        contentPanel.add(previewButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(530, 480, -1, -1));

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        contentPanel.add(printButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(610, 480, -1, -1));

        popupButton.setText("...");
        // This button listens for mouse events, not actions, so mousePressed can open the popup
        // menu at the pointer's position on the button.
        popupButton.addMouseListener(this);
        contentPanel.add(popupButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(690, 480, -1, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 750, 510));

        pack();
    }

    /**
     * Sends each event to its handler by source identity. A new button needs both
     * addActionListener(this) in buildComponents and a branch here, or its clicks do nothing.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == dateButton) changeDate(evt);
        else if (evt.getSource() == bodegaButton) selectBodega(evt);
        else if (evt.getSource() == retiraButton) selectRetiraPerson(evt);
        else if (evt.getSource() == clearBodegaButton) clearBodega(evt);
        else if (evt.getSource() == clearRetiraButton) clearRetira(evt);
        else if (evt.getSource() == dispatchGuideButton) openGuideDialog(evt);
        else if (evt.getSource() == deleteButton) deleteVoucher(evt);
        else if (evt.getSource() == searchButton) searchVoucher(evt);
        else if (evt.getSource() == modifyButton) enableEditing(evt);
        else if (evt.getSource() == saveButton) saveVoucher(evt);
        else if (evt.getSource() == cancelButton) cancelEdit(evt);
        else if (evt.getSource() == annulButton) annulVoucher(evt);
        else if (evt.getSource() == previewButton) previewVoucher(evt);
        else if (evt.getSource() == printButton) printVoucher(evt);
        else if (evt.getSource() == correctNumberMenuItem) correctNumber(evt);
        else if (evt.getSource() == this.emailMenuItem) sendByEmail(evt);
    }

    /**
     * Sends clicks on either table to its handler. Each handler checks for a double click on its
     * own.
     */
    public void mouseClicked(MouseEvent m) {
        if (m.getSource() == detailsTable) editDetailLine(m);
        else if (m.getSource() == guidesTable) openGuideDocument(m);
    }

    public void mouseEntered(MouseEvent m) {
    }

    public void mouseExited(MouseEvent m) {
    }

    /**
     * The menu opens on press rather than on click, so it appears while the mouse button is still
     * down.
     */
    public void mousePressed(MouseEvent m) {
        if (m.getSource() == popupButton) showPopup(m);
    }

    public void mouseReleased(MouseEvent m) {
    }

    /**
     * Opens the guide dialog non-modally on the current voucher. The guides table here does not
     * refresh when that dialog closes.
     */
    private void openGuideDialog(ActionEvent evt) {
        new GuideDialog2(this, false, voucher);
    }

    /**
     * Opens the associated document behind a double-clicked guide row. The document type comes
     * from the row's hidden "Tipo" extra and the number from column 2, so this depends on the
     * column layout of the model loaded in showVoucher.
     */
    private void openGuideDocument(MouseEvent ev) {
        int row = guidesTable.getSelectedRow();
        if (row == -1 || ev.getClickCount() != 2) return;
        int type = (Integer) itemsModel.getExtra(row, "Tipo");
        int number = (Integer) itemsModel.get(row, 2);
        new DetailSelectionPanel(this, false, number, type);
    }

    /**
     * The employee dialog is modal, so the constructor returns only after the user picks or
     * cancels; a null selection means cancel. The work code is reset and then taken from the
     * employee's first assignment, if any. An employee with no assignments leaves it empty.
     */
    private void selectRetiraPerson(ActionEvent evt) {
        EmployeeSelectDialog ed = new EmployeeSelectDialog(this, true);
        if (ed.getSelectedEmployee() == null) return;
        Employee e = ed.getSelectedEmployee();
        voucher.withdrawerId = e.id;
        retiraField.setText(e.name);
        voucher.workCode = "";
        if (e.assignments.size() != 0) voucher.workCode = ((EmployeeAssignment) e.assignments.get(0)).work.code;
        updateButtonStates();
    }

    /**
     * Sets only the warehouse-keeper id and the shown name. Unlike the withdrawer, it has no
     * effect on the work code.
     */
    private void selectBodega(ActionEvent evt) {
        EmployeeSelectDialog ed = new EmployeeSelectDialog(this, true);
        if (ed.getSelectedEmployee() == null) return;
        Employee e = ed.getSelectedEmployee();
        voucher.warehouseKeeperId = e.id;
        bodegaField.setText(e.name);
        updateButtonStates();
    }

    /**
     * Exports the voucher as vale_consumo_<number>.pdf in the work directory and copies the quoted
     * path to the clipboard so the user can attach it. If the clipboard fails, the path is shown
     * in the message instead. It then opens a blank email with only the subject filled in.
     */
    private void sendByEmail(ActionEvent evt) {
        ValeConsumoPrinter vp = new ValeConsumoPrinter(this, null);
        vp.loadVale(voucher);
        try {
            vp.exportPdf(Util.getWorkDir() + File.separator + "vale_consumo_" + voucher.number + ".pdf");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        String arch = new File(Util.getWorkDir() + File.separator + "vale_consumo_" + voucher.number + ".pdf").getAbsolutePath();
        // Doubled separators are collapsed by mapping each separator to '>', merging pairs, and
        // mapping back. For example, /tmp//vale_consumo_12.pdf becomes /tmp/vale_consumo_12.pdf.
        arch = arch.replace(File.separatorChar, '>').replace(">>", ">").replace('>', File.separatorChar);
        boolean portapapeles = true;
        try {
            UtilI.copyToClipboard("\"" + arch + "\"");
        } catch (Exception e) {
            portapapeles = false;
        }
        if (portapapeles) UtilI.showMessage(this, "UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
        else UtilI.showMessage(this, "UBICACIÓN DE ARCHIVO :\n" + arch);
        UtilI.composeEmail("", "Vale de Consumo, No." + voucher.number, "");
        updateButtonStates();
    }

    /**
     * Renumbers the stored voucher. The server call comes first, and only on success are the field
     * and voucher.number updated, so a failed call leaves the dialog on the old number. A
     * cancelled prompt returns null and does nothing.
     */
    private void correctNumber(ActionEvent evt) {
        String s = JOptionPane.showInputDialog(this, "Nuevo número para el vale de consumo:");
        if (s == null) return;
        if (!Validador.esInt(s, 0)) {
            UtilI.showMessage(this, "Ingrese un _número_ para el vale de consumo");
            return;
        }
        int number = Integer.parseInt(s);
        if (!UtilI.confirm(this, "Está seguro de modificar el número del vale de consumo a " + number + "?")) return;
        try {
            AppContext.CatalogService.updateVoucherNumber(AppContext.Session, voucher.number, number);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        numberField.setText("" + number);
        voucher.number = number;
    }

    private void showPopup(MouseEvent m) {
        popupMenu.show(m.getComponent(), m.getX(), m.getY());
    }

    /**
     * Preview and print both load the in-memory voucher into a fresh printer object, so unsaved
     * edits appear in the output.
     */
    private void previewVoucher(ActionEvent evt) {
        ValeConsumoPrinter vp = new ValeConsumoPrinter(this, null);
        vp.loadVale(voucher);
        vp.showPreview(true);
    }

    /**
     * After the server annuls the voucher, the dialog reloads it so state comes back as annulled.
     * showVoucher then shows NULO and updateButtonStates switches to read-only. If the reload
     * fails, the screen drops to status 1, because the displayed data is no longer current.
     */
    private void annulVoucher(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de ANULAR este vale de consumo?")) return;
        try {
            AppContext.CatalogService.annulVoucher(AppContext.Session, voucher.number);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        if (!loadVoucher(voucher.number)) {      // Vuelvo a cargarlo
            UtilI.showError(this, "El vale se anuló, pero no se pudo volver a recuperar.");
            status = 1;
            updateButtonStates();
            return;
        }
        status = 2;
        updateButtonStates();
    }

    /**
     * The row index is used directly as an index into voucher.details, which relies on
     * refreshItemsTable listing the details in the same order. In status 2 the dialog still opens
     * so the line can be viewed, but its result is discarded.
     */
    private void editDetailLine(MouseEvent ev) {     // Abre el cuadro para acceder y modificar la linea
        if (ev.getClickCount() != 2) return;
        int row = detailsTable.getSelectedRow();
        if (row == -1) return;
        VoucherDetail det = (VoucherDetail) voucher.details.get(row);
        VoucherDetailDialog vrd = new VoucherDetailDialog(this, true, DocumentTypes.detailTypes, det, status);
        if (vrd.getResultado() == null) return;
        if (status == 2) return;
        VoucherDetail detNuevo = vrd.getResultado();
        // Only while editing is the changed line written back into the voucher. The total and the
        // table are then redrawn from it.
        voucher.setDetail(detNuevo, row);
        refreshTotals();
        updateButtonStates();
    }

    /**
     * Rebuilds the details table from the voucher's lines, calling the catalog twice per line to
     * get the item and warehouse names. If any lookup fails, the method stops and leaves the table
     * as it was.
     */
    private void refreshItemsTable() {
        Vector v = voucher.getDetails();
        String s[] = {"No.", "Bodega", "Cantidad", "Uni", "Ítem", "Precio Unit.", "Total"};
        Object[][] t = new Object[v.size()][7];
        for (int i = 0; i < v.size(); i++) {
            VoucherDetail vs = (VoucherDetail) v.get(i);
            String nombre, bodega;
            try {
                nombre = AppContext.CatalogService.getItemName(AppContext.Session, vs.itemId);
                bodega = AppContext.CatalogService.getWarehouseName(AppContext.Session, vs.warehouseId);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            t[i][0] = (i + 1) + ".-";
            t[i][1] = bodega;
            t[i][2] = vs.quantity;
            t[i][3] = vs.unit;
            t[i][4] = vs.description;
            t[i][5] = vs.unitPrice;
            t[i][6] = vs.total;
            // Prefixes "(*)" when a line's description differs from the catalog item name. For
            // example, an item named Cemento stored with the description Cemento gris is shown as
            // "(*)Cemento gris".
            if (!nombre.equals(vs.description)) t[i][4] = "(*)" + vs.description;          // No son iguales los nombres
        }
        Informe r = new Informe(s);
        r.setTipoCol(2, Informe.COL_PREC);
        r.setTipoCol(5, Informe.COL_PREC);
        r.setDatos(t);
        // Columns 2, 5 and 6 are formatted as figures before any column is removed, so these
        // indices refer to the original 7-column layout.
        r.formatearCifras(new int[]{2, 5, 6});
        // Column 6 is removed before column 5 so that the second index still points at the unit
        // price. Removing 5 first would shift Total into index 5. The table is left with five
        // columns, matching the five widths below.
        r.eliminarColumna(6, true);
        r.eliminarColumna(5, true);
        int i[] = {6, 11, 11, 7, 65};
        UtilI.fillTable(detailsTable, i, r);
    }

    /**
     * Fetches the voucher and checks view permission before replacing voucher. On any failure, the
     * error is shown, false is returned, and the previously shown voucher stays untouched.
     */
    private boolean loadVoucher(int number) {
        ConsumptionVoucher ft;
        try {
            ft = AppContext.CatalogService.findVoucher(AppContext.Session, number);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        if (ft == null) {
            UtilI.showError(this, "No existe vale de consumo número " + number);
            return false;
        }
        // Permission 550 or 553 allows viewing any voucher, and 551 allows vouchers dated today.
        // Otherwise m stays false, so this branch always ends with the permission error.
        if (!Permiso.ok(550) && !Permiso.ok(553)) {
            if (!Permiso.ok(551) || !UtilFechas.esHoy(ft.date)) {
                boolean m = false;
                AppContext.checkSession();
                if (AppContext.currentUser != null) {
                }
                if (!m ) {
                    UtilI.showError(this, "No tiene permiso para consultar este vale de consumo");
                    return false;
                }
            }
        }
        // Assigned only after every check has passed, because showVoucher and updateButtonStates
        // read this field.
        voucher = ft;
        showVoucher();      // Para mostrar
        return true;
    }

    /**
     * Blanks every field and installs an empty three-column guides model. The final
     * refreshItemsTable redraws lines from the current voucher, so voucher must not be null here.
     */
    private void clearFields() {
        numberField.setText("");
        dateField.setText("");
        nullLabel.setVisible(false);
        itemsModel = new Informe(new String[]{"Doc.", "Fecha", "Número"});
        int widths[] = {30, 35, 35};
        UtilI.fillTable(guidesTable, widths, itemsModel);
        exemptField.setText("");
        netField.setText("");
        vatField.setText("");
        taxField.setText("");
        totalField.setText("");
        notesArea.setText("");
        workField.setText("");
        bodegaField.setText("");
        retiraField.setText("");
        refreshItemsTable();
    }

    /**
     * Always starts from cleared fields. Number 0 marks the empty voucher created after a delete,
     * so nothing more is drawn. An annulled voucher shows only number, date and NULO, without
     * totals, notes, names or lines.
     */
    private void showVoucher() {       // Muestra en la pantalla el vale cargado
        clearFields();
        if (voucher.number == 0) return;
        numberField.setText("" + voucher.number);
        dateField.setText("" + voucher.date);
        if (voucher.state == 1) {
            nullLabel.setVisible(true);
            return;
        }
        String m = "";
        for (int i = 0; i < voucher.creditNotes.size(); i++) {
            long prov = ((CreditNote) voucher.creditNotes.get(i)).number;
            m += prov + ", ";
            Vector v = new Vector();
            v.add(DocumentTypes.describe(((CreditNote) voucher.creditNotes.get(i)).type));        // Tipo documento
            v.add(((CreditNote) voucher.creditNotes.get(i)).date);          // Fecha
            v.add(((CreditNote) voucher.creditNotes.get(i)).number);
            v.add(((CreditNote) voucher.creditNotes.get(i)).type);
            itemsModel.agregarFila(v);
        }
        if (voucher.creditNotes.size() != 0) m.substring(0, m.length() - 2);
        try {
            // The guides table model comes from the report service, keyed by the voucher number.
            // openGuideDocument depends on this model's "Tipo" extra and its column 2.
            itemsModel = AppContext.ReportService.loadVoucherDetails(AppContext.Session, 0, voucher.number);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        int widths[] = {30, 35, 35};
        UtilI.fillTable(guidesTable, widths, itemsModel);
        totalField.setText("" + voucher.total);
        notesArea.setText(Util.toDisplayText(voucher.notes));
        try {
            String workName = AppContext.DataAccess.getCostCenterName(AppContext.Session, voucher.projectId);
            String w1="", w2="";
            // An employee id of 0 means nobody is assigned, so no name lookup is made and the
            // field stays blank.
            if (voucher.warehouseKeeperId != 0) w1 = AppContext.DataAccess.getEmployeeName(AppContext.Session, voucher.warehouseKeeperId);
            if (voucher.withdrawerId != 0) w2 = AppContext.DataAccess.getEmployeeName(AppContext.Session, voucher.withdrawerId);
            bodegaField.setText(w1);
            workField.setText(workName);
            retiraField.setText(w2);
        } catch (Exception e){
            UtilI.showError(this, e);
            return;
        }
        refreshItemsTable();
    }

    /**
     * Redraws only the total field and the lines table, which is enough after a single detail line
     * has changed.
     */
    private void refreshTotals() {
        totalField.setText("" + voucher.total);
        refreshItemsTable();
    }

    /**
     * Annulled and live vouchers are deleted through different service calls, chosen by state. On
     * success the dialog shows an empty voucher and returns to status 1.
     */
    private void deleteVoucher(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de ELIMINAR este Vale de Consumo?")) return;
        try {
            if (voucher.state==0) AppContext.CatalogService.deleteVoucher(AppContext.Session, voucher.number);        // Elimina el vale
            else AppContext.CatalogService.deleteAnnulledVoucher(AppContext.Session, voucher.number);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        voucher = new ConsumptionVoucher();
        showVoucher();
        status = 1;
        updateButtonStates();
    }

    /**
     * Pending edits in focused components are committed before notes and the voucher are read. On
     * success the dialog returns to viewing the in-memory voucher without reloading it. On failure
     * it stays in status 4 so the user can retry.
     */
    private void saveVoucher(ActionEvent evt) {
        UtilI.commitEdits(this);
        voucher.notes = Util.formatear(notesArea.getText());
        try {
            AppContext.CatalogService.saveVoucher(AppContext.Session, voucher);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        status = 2;     // Se guardo y debe pasar a modo consulta
        updateButtonStates();
    }

    /**
     * Drops unsaved edits by reloading from the server. If the reload fails, the dialog stays in
     * status 4 with the edited data still shown.
     */
    private void cancelEdit(ActionEvent evt) {        // Solo se usa al modificar
        if (!loadVoucher(voucher.number)) return;
        status = 2;
        updateButtonStates();
    }

    /**
     * Only flips the mode. Which fields become editable is decided entirely in updateButtonStates.
     */
    private void enableEditing(ActionEvent evt) {
        status = 4;
        updateButtonStates();
    }

    private void printVoucher(ActionEvent evt) {
        ValeConsumoPrinter vp = new ValeConsumoPrinter(this, null);
        vp.loadVale(voucher);
        vp.printVale();
    }

    /**
     * Prompts for a voucher number and switches to viewing when it loads. Cancel, invalid input or
     * a failed load all leave status and the shown voucher unchanged.
     */
    private void searchVoucher(ActionEvent evt) {
        if (UtilI.versionEvaluacion) {
            UtilI.showMessage(this, "En versión de evaluación no puede revisar vale de consumo");
            return;
        }
        String num = JOptionPane.showInputDialog(this, "Ingrese el número del vale de consumo:");
        if (num == null) return;
        if (!Validador.esInt(num, 1)) {
            UtilI.showError(this, "Ingrese un número correcto.");
            return;
        }
        if (!loadVoucher(Integer.parseInt(num))) return;
        status = 2;
        updateButtonStates();
    }

    /**
     * The date picker is modal, and a null result means the user cancelled.
     */
    private void changeDate(ActionEvent evt) {
        VObtFecha dp = new VObtFecha(this, true, voucher.date);
        if (dp.get() == null) return;
        voucher.date = dp.get();
        dateField.setText("" + voucher.date);
    }

    /**
     * Clears the withdrawer and the work code together, because selectRetiraPerson fills the work
     * code from the withdrawer's assignment.
     */
    private void clearRetira(ActionEvent ev) {
        voucher.withdrawerId = 0;
        voucher.workCode = "";
        retiraField.setText("");
        updateButtonStates();
    }

    /**
     * A warehouse-keeper id of 0 is what showVoucher treats as nobody assigned.
     */
    private void clearBodega(ActionEvent ev) {
        voucher.warehouseKeeperId = 0;
        bodegaField.setText("");
        updateButtonStates();
    }

    private JButton annulButton;
    private JButton bodegaButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton dateButton;
    private JButton saveButton;
    private JButton dispatchGuideButton;
    private JButton printButton;
    private JButton popupButton;
    private JButton modifyButton;
    private JButton previewButton;
    private JButton clearBodegaButton;
    private JButton clearRetiraButton;
    private JButton retiraButton;
    private JLabel numberLabel;
    private JLabel exemptLabel;
    private JLabel taxLabel;
    private JLabel dateLabel;
    private JLabel registerLabel;
    private JLabel netLabel;
    private JLabel vatLabel;
    private JLabel totalLabel;
    private JPanel mainPanel;
    private JPanel contentPanel;
    private JPanel detailsPanel;
    private JPanel notesPanel;
    private JPanel registerPanel;
    private JScrollPane notesScroll;
    private JScrollPane guidesScroll;
    private JTabbedPane mainTabs;
    private JTabbedPane detailTabs;
    private JLabel workLabel;
    private JLabel retiraLabel;
    private JLabel bodegaLabel;
    private JLabel nullLabel;
    private JMenuItem emailMenuItem;
    private JMenuItem correctNumberMenuItem;
    private JPanel guidesPanel;
    private JPanel dataPanel;
    private JPanel moreDataPanel;
    private JPanel extraDataPanel;
    private JPanel totalsPanel;
    private JPopupMenu popupMenu;
    private JScrollPane detailsScroll;
    private JTable detailsTable;
    private JTable guidesTable;
    private JTextField bodegaField;
    private JTextField workField;
    private JTextArea notesArea;
    private JTextField exemptField;
    private JTextField dateField;
    private JTextField taxField;
    private JTextField vatField;
    private JTextField netField;
    private JTextField numberField;
    private JTextField retiraField;
    private JTextField totalField;

}
