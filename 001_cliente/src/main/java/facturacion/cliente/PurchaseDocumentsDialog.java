/*
 * Swing dialog that lists purchase documents from the report service, with totals, and lets the
 * user export the list or switch payment retention on or off for chosen rows. Three chooser
 * buttons store the supplier and two periods in fields. The matching checkboxes decide whether
 * each value is sent, and the item listener keeps a box unticked while its value is still null.
 * Consultar runs searchDocuments, which fills both tables from the Informe held in documentResult.
 * Double-click, export and the retention buttons all read rows from that same Informe.
 * updateButtons has to run after documentResult or the table selection changes, so that the
 * buttons stay in step.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.Supplier2;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * The dialog is its own action, item and mouse listener, and each handler picks one private method
 * by comparing the event source by identity.
 */
public class PurchaseDocumentsDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /** Creates new form PurchaseDocumentsDialog */
    public PurchaseDocumentsDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The listener is attached only after initComponents has built the table. updateButtons
        // then sets the starting state, with export disabled because no report exists yet.
        documentsTable.getSelectionModel().addListSelectionListener(new DialogSelectionListener3(this));
        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Export needs a report from a successful search. Retain and release need a selected row, and
     * getSelectedRow returns -1 when there is none. The reutil.Permiso check runs last, so when it
     * fails it disables both buttons whatever the selection.
     */
    final void updateButtons() {
        exportButton.setEnabled(documentResult != null);
        int sel = documentsTable.getSelectedRow();
        retainPaymentButton.setEnabled(sel != -1);
        releasePaymentButton.setEnabled(sel != -1);
        if (!reutil.Permiso.ok(1237)) {
            retainPaymentButton.setEnabled(false);
            releasePaymentButton.setEnabled(false);
        }
    }

    /**
     * Builds the layout: filters on the west and the totals table on the east of the top panel,
     * with the documents table and retention buttons below. Both tables start with empty models
     * until a search fills them.
     */
    private void initComponents() {
        receiptsGroup = new ButtonGroup();
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        optionsScrollPane = new JScrollPane();
        totalsTable = new JTable();
        filtersPanel = new JPanel();
        chooseSupplierOptionButton = new JButton();
        supplierField = new JTextField();
        chooseEmissionPeriodButton = new JButton();
        chooseDuePeriodButton = new JButton();
        duePeriodField = new JTextField();
        emissionPeriodField = new JTextField();
        sortOrderCombo = new JComboBox<>();
        sortOrderLabel = new JLabel();
        supplierCheckBox = new JCheckBox();
        emissionPeriodCheckBox = new JCheckBox();
        duePeriodCheckBox = new JCheckBox();
        onlyWithDebtCheckBox = new JCheckBox();
        actionsPanel = new JPanel();
        consultButton = new JButton();
        exportButton = new JButton();
        includeReceiptsLabel = new JLabel();
        receiptOptionsPanel = new JPanel();
        includeYesRadio = new JRadioButton();
        includeNoRadio = new JRadioButton();
        onlyReceiptsRadio = new JRadioButton();
        withRetainedPaymentCheckBox = new JCheckBox();
        documentsPanel = new JPanel();
        documentsScrollPane = new JScrollPane();
        documentsTable = new JTable();
        retentionPanel = new JPanel();
        retainPaymentButton = new JButton();
        releasePaymentButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Facturas, Notas de Crédito/Débito y Boletas de Honorarios");
        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(484, 258));
        optionsPanel.setLayout(new BorderLayout());

        optionsScrollPane.setPreferredSize(new Dimension(234, 402));
        totalsTable.setModel(new DefaultTableModel(new Object[][] {

                },
                new String [] {

                }));
        optionsScrollPane.setViewportView(totalsTable);

        optionsPanel.add(optionsScrollPane, BorderLayout.EAST);

        // Filter widgets use the NetBeans AbsoluteLayout, so each AbsoluteConstraints gives x, y,
        // width and height in pixels. A size of -1 means the preferred size.
        filtersPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        chooseSupplierOptionButton.setText("...");
        chooseSupplierOptionButton.addActionListener(this);

        filtersPanel.add(chooseSupplierOptionButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));

        supplierField.setEditable(false);
        filtersPanel.add(supplierField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 279, -1));

        chooseEmissionPeriodButton.setText("...");
        chooseEmissionPeriodButton.addActionListener(this);

        filtersPanel.add(chooseEmissionPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 63, -1, -1));

        chooseDuePeriodButton.setText("...");
        chooseDuePeriodButton.addActionListener(this);

        filtersPanel.add(chooseDuePeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 90, -1, -1));

        duePeriodField.setEditable(false);
        filtersPanel.add(duePeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 171, -1));

        emissionPeriodField.setEditable(false);
        filtersPanel.add(emissionPeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 171, -1));

        // searchDocuments sends the selected index of this list, not its text, as the sort order.
        // Reordering or inserting entries therefore changes which order the service is asked for.
        sortOrderCombo.setModel(new DefaultComboBoxModel<>(new String[] {"Fecha->Proveedor->Tipo Doc->Número", "Proveedor->Tipo Doc->Número", "Proveedor->Fecha Emisión->Tipo Doc->Número",
            "Proveedor->Fecha Vencimiento->Tipo Doc->Número", "Fecha Vencimiento->Proveedor->Tipo Doc->Número", "Tipo Doc->Número->Proveedor", "Monto->Fecha->Tipo Doc->Número"}));

        filtersPanel.add(sortOrderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 207, -1));

        sortOrderLabel.setText("Ordenamiento");
        filtersPanel.add(sortOrderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        supplierCheckBox.setText("Proveedor");
        supplierCheckBox.addItemListener(this);

        filtersPanel.add(supplierCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        emissionPeriodCheckBox.setText("Período Emisión");
        emissionPeriodCheckBox.addItemListener(this);

        filtersPanel.add(emissionPeriodCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        duePeriodCheckBox.setText("Período Vencimiento");
        duePeriodCheckBox.addItemListener(this);

        filtersPanel.add(duePeriodCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        onlyWithDebtCheckBox.setText("Sólo Documentos con Deuda");
        filtersPanel.add(onlyWithDebtCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        actionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        consultButton.setText("Consultar");
        consultButton.addActionListener(this);

        actionsPanel.add(consultButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);

        actionsPanel.add(exportButton);

        filtersPanel.add(actionsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 198, 261, 27));

        includeReceiptsLabel.setText("Incluir bol.de hon.?");
        filtersPanel.add(includeReceiptsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 169, -1, -1));

        receiptOptionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        // The three radios share one group, so only one is selected at a time, and "sí" is the
        // default.
        receiptsGroup.add(includeYesRadio);
        includeYesRadio.setSelected(true);
        includeYesRadio.setText("sí");
        receiptOptionsPanel.add(includeYesRadio);

        receiptsGroup.add(includeNoRadio);
        includeNoRadio.setText("no");
        receiptOptionsPanel.add(includeNoRadio);

        receiptsGroup.add(onlyReceiptsRadio);
        onlyReceiptsRadio.setText("SÓLO bol.hon.");
        receiptOptionsPanel.add(onlyReceiptsRadio);

        filtersPanel.add(receiptOptionsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 164, 252, 27));

        withRetainedPaymentCheckBox.setText("con pago retenido");
        filtersPanel.add(withRetainedPaymentCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        optionsPanel.add(filtersPanel, BorderLayout.WEST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        documentsPanel.setBorder(BorderFactory.createTitledBorder(null, "Listado de Documentos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));
        documentsPanel.setLayout(new BorderLayout());

        documentsTable.setModel(new DefaultTableModel(new Object[][] {

                },
                new String [] {

                }));
        // Clicks on the table reach mouseClicked, which acts only on double clicks.
        documentsTable.addMouseListener(this);

        documentsScrollPane.setViewportView(documentsTable);

        documentsPanel.add(documentsScrollPane, BorderLayout.CENTER);

        retentionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));

        retainPaymentButton.setText("Retener Pago");
        retainPaymentButton.addActionListener(this);

        retentionPanel.add(retainPaymentButton);

        releasePaymentButton.setText("Liberar Pago");
        releasePaymentButton.addActionListener(this);

        retentionPanel.add(releasePaymentButton);

        documentsPanel.add(retentionPanel, BorderLayout.SOUTH);

        mainPanel.add(documentsPanel, BorderLayout.CENTER);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == chooseSupplierOptionButton) {
            chooseSupplier(e);
        } else if (e.getSource() == chooseEmissionPeriodButton) {
            chooseEmissionPeriod(e);
        } else if (e.getSource() == chooseDuePeriodButton) {
            chooseDuePeriod(e);
        } else if (e.getSource() == consultButton) {
            searchDocuments(e);
        } else if (e.getSource() == exportButton) {
            exportReport(e);
        } else if (e.getSource() == retainPaymentButton) {
            retainPayments(e);
        } else if (e.getSource() == releasePaymentButton) {
            releasePayments(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // This fires on both ticking and unticking. Each branch acts only while its value has
        // never been chosen, so a box can't stay ticked with a null filter.
        if (e.getSource() == supplierCheckBox) {
            clearSupplierFilter(e);
        } else if (e.getSource() == emissionPeriodCheckBox) {
            clearEmissionPeriod(e);
        } else if (e.getSource() == duePeriodCheckBox) {
            clearDuePeriod(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == documentsTable) {
            openSelectedDocument(e);
        }
    }

    /**
     * The four empty handlers are required by MouseListener; only clicks are used.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Opens the document behind the double-clicked row. It reads the document's number, type and
     * supplier id from the report's extra values at that row index.
     */
    private void openSelectedDocument(final MouseEvent e) {
        // Single clicks only change the selection and are ignored here.
        if (e.getClickCount() != 2) {
            return;
        }
        int sel = documentsTable.getSelectedRow();
        // With no row selected there is nothing to open.
        if (sel == -1) {
            return;
        }
        InvoiceHelper.openSecondaryDialogWithIndex(this, false, documentResult.getExtraLong(sel, "numero").longValue(), (Integer) documentResult.getExtra(sel, "Tipo"),
                (Integer) documentResult.getExtra(sel, "idProveedor"));
    }

    /**
     * Reachable only after a successful search, because updateButtons disables the button while
     * documentResult is null. Any export failure is shown in a dialog and not passed on.
     */
    private void exportReport(final ActionEvent e) {
        try {
            documentResult.exportar(this, "Informe_ListadoDocumentosCompraConPagos.html");
        } catch (final Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Ticking the supplier box before any supplier has been chosen unticks it again at once. So
     * searchDocuments can read supplierFilter.id whenever the box is ticked.
     */
    private void clearSupplierFilter(final ItemEvent e) {
        if (supplierFilter == null) {
            supplierCheckBox.setSelected(false);
        }
    }

    /**
     * Same guard as clearSupplierFilter, for the emission period.
     */
    private void clearEmissionPeriod(final ItemEvent e) {
        if (emissionPeriod == null) {
            emissionPeriodCheckBox.setSelected(false);
        }
    }

    /**
     * Same guard as clearSupplierFilter, for the due period.
     */
    private void clearDuePeriod(final ItemEvent e) {
        if (duePeriod == null) {
            duePeriodCheckBox.setSelected(false);
        }
    }

    /**
     * Opens a period picker seeded with the current due period. A null result leaves the earlier
     * period in place. The value is stored before the box is ticked, so clearDuePeriod sees it as
     * non-null and keeps the tick.
     */
    private void chooseDuePeriod(final ActionEvent e) {
        VObtPeriodo dialog = new VObtPeriodo(this, null, duePeriod);
        if (dialog.get() == null) {
            return;
        }
        duePeriod = dialog.get();
        duePeriodField.setText("" + duePeriod);
        duePeriodCheckBox.setSelected(true);
    }

    /**
     * Same flow as chooseDuePeriod, for the emission period and its box.
     */
    private void chooseEmissionPeriod(final ActionEvent e) {
        VObtPeriodo dialog = new VObtPeriodo(this, null, emissionPeriod);
        if (dialog.get() == null) {
            return;
        }
        emissionPeriod = dialog.get();
        emissionPeriodField.setText("" + emissionPeriod);
        emissionPeriodCheckBox.setSelected(true);
    }

    /**
     * Runs the purchase-document report with the ticked filters. An unticked filter is sent as -1
     * for the supplier or null for a period, even if a value was chosen earlier. "no" leaves the
     * fee receipts out, "SÓLO" lists only them; only with debt drops the documents paid in full.
     */
    private void searchDocuments(final ActionEvent e) {
        int supId = -1;
        Periodo emisPeriod = null;
        Periodo expiryPeriod = null;
        boolean debtFilter = onlyWithDebtCheckBox.isSelected();
        if (supplierCheckBox.isSelected()) {
            supId = supplierFilter.id;
        }
        if (emissionPeriodCheckBox.isSelected()) {
            emisPeriod = emissionPeriod;
        }
        if (duePeriodCheckBox.isSelected()) {
            expiryPeriod = duePeriod;
        }
        try {
            // The radios map to the four kind flags like this: "sí" gives true, true, true, true;
            // "no" gives true, true, true, false; "SÓLO bol.hon." gives false, false, false, true.
            // The null before them and the last flag, for retained payments, pass straight
            // through.
            boolean docs = !this.onlyReceiptsRadio.isSelected(); // the service takes the document kinds (invoices, credit and debit notes, fee receipts)
            this.documentResult = AppContext.ReportService.listPurchaseDocuments(AppContext.Session, this.sortOrderCombo.getSelectedIndex(), supId, emisPeriod, expiryPeriod, null, docs, docs, docs, !this.includeNoRadio.isSelected(), this.withRetainedPaymentCheckBox.isSelected());
            // Walks from the last row down, so removing row i doesn't shift any row not yet
            // checked. With debtFilter in the loop condition, the walk is skipped entirely when
            // the box is off. Example: rows 0..2 with Saldo 0, 5, 0 lose row 2 and then row 0,
            // leaving the former row 1.
            for (int i = this.documentResult.size() - 1; debtFilter && i >= 0; i--) if (this.documentResult.getLong(i, this.documentResult.getNCol("Saldo")) == 0) this.documentResult.eliminarFila(i);
        } catch (final Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Nine column widths, passed to UtilI.fillTable with the report.
        int[] widths = new int[] {
            6, 10, 10, 9, 11, 20, 9, 9, 16};
        UtilI.fillTable(this.documentsTable, widths, documentResult);
        // scroll to the last rows
        documentsScrollPane.getViewport().setViewPosition(new Point(0, 1000000));
        int[] totalsTableWidths = new int[] {
            60, 40};
        // Totals come from the same Informe, shown with two column widths.
        UtilI.fillTable(this.totalsTable, totalsTableWidths, documentResult.getInfTotales());
        // Needed because documentResult may have just gone from null to a report, which enables
        // export.
        updateButtons();
    }

    /**
     * A null selection leaves the earlier supplier filter unchanged. As with the periods, the
     * supplier is stored before the box is ticked, so clearSupplierFilter keeps the tick.
     */
    private void chooseSupplier(final ActionEvent e) {
        SupplierSelectDialog dialog = new SupplierSelectDialog(this, true);
        if (dialog.getSelected() == null) {
            return;
        }
        supplierFilter = (Supplier2) dialog.getSelected();
        supplierField.setText(supplierFilter.name);
        supplierCheckBox.setSelected(true);
    }

    /**
     * Builds one CreditNote per selected row, from that row's number and type plus its supplier
     * id. All of them go to the catalog service in a single call. The listed rows are not reloaded
     * afterwards.
     */
    private void retainPayments(ActionEvent e) {
        Vector forGroupPayment = new Vector();
        int[] selectedRows = UtilI.getSelectedRows(documentsTable);
        for (int i=0; i < selectedRows.length; i++) {
            int row = selectedRows[i];
            long invoiceNumber = documentResult.getExtraLong(row, "numero");
            int type = (Integer) documentResult.getExtra(row, "Tipo");
            int supplierId = (Integer) documentResult.getExtra(row, "idProveedor");
            CreditNote cn = new CreditNote(invoiceNumber, type);
            cn.supplierId = supplierId;
            forGroupPayment.add(cn);
        }
        try {
            // 1 = retain payment
            AppContext.CatalogService.setPaymentRetention(AppContext.Session, forGroupPayment, 1);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Shown only when the service call returned without an exception.
        UtilI.showMessage(this, "Listo.");
    }

    /**
     * Mirror of retainPayments with the opposite flag. A failure shows the error and skips the
     * confirmation message.
     */
    private void releasePayments(ActionEvent e) {
        Vector forGroupPayment = new Vector();
        int[] selectedRows = UtilI.getSelectedRows(documentsTable);
        for (int i=0; i < selectedRows.length; i++) {
            int row = selectedRows[i];
            long invoiceNumber = documentResult.getExtraLong(row, "numero");
            int type = (Integer) documentResult.getExtra(row, "Tipo");
            int supplierId = (Integer) documentResult.getExtra(row, "idProveedor");
            CreditNote cn = new CreditNote(invoiceNumber, type);
            cn.supplierId = supplierId;
            forGroupPayment.add(cn);
        }
        try {
            // 0 = release payment
            AppContext.CatalogService.setPaymentRetention(AppContext.Session, forGroupPayment, 0);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        UtilI.showMessage(this, "Listo.");
    }

    private JButton consultButton;
    private JButton chooseEmissionPeriodButton;
    private JButton exportButton;
    private ButtonGroup receiptsGroup;
    private JButton releasePaymentButton;
    private JButton chooseSupplierOptionButton;
    private JButton retainPaymentButton;
    private JButton chooseDuePeriodButton;
    private JComboBox sortOrderCombo;
    private JCheckBox supplierCheckBox;
    private JCheckBox withRetainedPaymentCheckBox;
    private JCheckBox emissionPeriodCheckBox;
    private JCheckBox duePeriodCheckBox;
    private JCheckBox onlyWithDebtCheckBox;
    private JLabel includeReceiptsLabel;
    private JLabel sortOrderLabel;
    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JPanel documentsPanel;
    private JPanel filtersPanel;
    private JPanel actionsPanel;
    private JPanel receiptOptionsPanel;
    private JPanel retentionPanel;
    private JScrollPane optionsScrollPane;
    private JRadioButton includeYesRadio;
    private JRadioButton includeNoRadio;
    private JRadioButton onlyReceiptsRadio;
    private JScrollPane documentsScrollPane;
    private JTable documentsTable;
    private JTable totalsTable;
    private JTextField supplierField;
    private JTextField emissionPeriodField;
    private JTextField duePeriodField;
    /**
     * Last supplier picked through the chooser. It persists while the box is unticked and is sent
     * only while the box is ticked.
     */
    private Supplier2 supplierFilter;
    /**
     * Last periods picked through their choosers. Like the supplier, each is sent only while its
     * box is ticked.
     */
    private Periodo emissionPeriod;
    private Periodo duePeriod;
    /**
     * Null until the first successful search, then replaced by each later one. Export,
     * double-click and both retention buttons read their rows from it.
     */
    private Informe documentResult;
}
