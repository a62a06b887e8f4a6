/*
 * Swing dialog that lists purchase invoices. The user picks filters and a sort order, runs the
 * report through AppContext.ReportService, and sees the rows and totals in two tables. The report
 * is kept in the invoices field, and export, the double-click detail and the retain/release
 * payment actions all read from it. Each action reads its rows' extra values "numero", "Tipo" and
 * "idProveedor". A supplier or period filter applies only while its checkbox is ticked, and each
 * of those checkboxes unticks itself until a value has been chosen. Button enabling is recomputed
 * by updateButtonStates after every finished selection change and after every successful query.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.ent.CreditNote;
import facturacion.ent.Supplier2;
import reutil.UtilI;

public class InvoiceListDialog2 extends JDialog implements ActionListener, ItemListener, MouseListener {

    // Filters
    private Supplier2 supplier;
    /**
     * Last chosen emission period. It stays set when its checkbox is unticked, and it is passed
     * back to the period dialog the next time.
     */
    private reutil.Periodo emissionPeriod;
    private reutil.Periodo expiryPeriod;
    /**
     * Report from the last successful query. It is null until the first query succeeds, and a
     * failed query leaves the previous report in place.
     */
    private reutil.Informe invoices;

    /** Creates new form InvoiceListDialog2 */
    public InvoiceListDialog2(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Registered after initComponents because the table must already exist; it keeps the
        // payment buttons in step with the row selection.
        this.invoiceTable.getSelectionModel().addListSelectionListener(new RowSelectionListener7(this));
        // Run before the dialog is shown so Export starts disabled, because there is no report
        // yet, and the row buttons start disabled, because nothing is selected.
        updateButtonStates();
        UtilI.showWindow(this);
    }

    /**
     * Package-private so RowSelectionListener7 can call it. Export needs a report. Retain and
     * Release need a selected row, and the reutil.Permiso.ok(1237) check turns both off regardless
     * of the selection.
     */
    final void updateButtonStates() {
        this.exportButton.setEnabled(this.invoices != null);

        int selectedRow = this.invoiceTable.getSelectedRow();
        this.retainPaymentButton.setEnabled(selectedRow != -1);
        this.releasePaymentButton.setEnabled(selectedRow != -1);
        if (!reutil.Permiso.ok(1237)) {
            this.retainPaymentButton.setEnabled(false);
            this.releasePaymentButton.setEnabled(false);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds the layout: a north options panel holds an absolute-positioned filter form on the
        // west and the totals table on the east, and the centre holds the invoice table above a
        // right-aligned Retain/Release bar. The dialog registers itself as listener on the
        // buttons, the three filter checkboxes and the invoice table.
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        optionsScroll = new JScrollPane();
        totalsTable = new JTable();
        formPanel = new JPanel();
        supplierButton = new JButton();
        supplierField = new JTextField();
        emissionPeriodButton = new JButton();
        expiryPeriodButton = new JButton();
        expiryField = new JTextField();
        emissionField = new JTextField();
        orderCombo = new JComboBox<>();
        orderLabel = new JLabel();
        supplierCheck = new JCheckBox();
        emissionCheck = new JCheckBox();
        expiryCheck = new JCheckBox();
        onlyDebtCheck = new JCheckBox();
        overdueCheck = new JCheckBox();
        longFormatCheck = new JCheckBox();
        queryPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        retainedCheck = new JCheckBox();
        listPanel = new JPanel();
        listScroll = new JScrollPane();
        invoiceTable = new JTable();
        buttonPanel = new JPanel();
        retainPaymentButton = new JButton();
        releasePaymentButton = new JButton();

        // Closing the dialog disposes it instead of just hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Facturas");

        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        optionsPanel.setPreferredSize(new java.awt.Dimension(484, 215));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        optionsScroll.setPreferredSize(new java.awt.Dimension(234, 402));

        // Starts with no columns or rows; runQuery fills it through UtilI.fillTable from the
        // report totals.
        totalsTable.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String [] {

            }
        ));
        optionsScroll.setViewportView(totalsTable);

        optionsPanel.add(optionsScroll, java.awt.BorderLayout.EAST);

        formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        supplierButton.setText("...");
        supplierButton.addActionListener(this);

        formPanel.add(supplierButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));

        supplierField.setEditable(false);

        formPanel.add(supplierField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 279, -1));

        emissionPeriodButton.setText("...");
        emissionPeriodButton.addActionListener(this);

        formPanel.add(emissionPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 63, -1, -1));

        expiryPeriodButton.setText("...");
        expiryPeriodButton.addActionListener(this);

        formPanel.add(expiryPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 90, -1, -1));

        expiryField.setEditable(false);

        formPanel.add(expiryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 171, -1));

        emissionField.setEditable(false);

        formPanel.add(emissionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 171, -1));

        // runQuery passes the selected index (0 to 3) to the service, so the position of each
        // entry is what selects the ordering; reordering or inserting entries changes which sort
        // is requested.
        orderCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Fecha->Proveedor->Número", "Proveedor->Número", "Monto->Fecha", "Fecha Vencimiento->Proveedor->Número" }));
        formPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 207, -1));

        orderLabel.setText("Ordenamiento");
        formPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        supplierCheck.setText("Proveedor");
        // Only the supplier, emission and expiry checkboxes get item listeners, because their
        // ticks depend on a chosen value. The other checkboxes are read directly when the query
        // runs.
        supplierCheck.addItemListener(this);
        formPanel.add(supplierCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        emissionCheck.setText("Período Emisión");
        emissionCheck.addItemListener(this);
        formPanel.add(emissionCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        expiryCheck.setText("Período Vencimiento");
        expiryCheck.addItemListener(this);
        formPanel.add(expiryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        onlyDebtCheck.setText("Sólo Facturas con Deuda");
        formPanel.add(onlyDebtCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        overdueCheck.setText("Vencidas");
        formPanel.add(overdueCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 90, -1, -1));

        // Ticked by default, so the first query requests the long format and uses the 17-entry
        // width array.
        longFormatCheck.setSelected(true);
        longFormatCheck.setText("formato largo");
        formPanel.add(longFormatCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 162, -1, -1));

        queryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        queryPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        queryPanel.add(exportButton);

        formPanel.add(queryPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 153, 297, 27));

        retainedCheck.setText("con pago retenido");
        formPanel.add(retainedCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 117, -1, -1));

        optionsPanel.add(formPanel, java.awt.BorderLayout.WEST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        listPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Listado de Facturas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        listPanel.setLayout(new java.awt.BorderLayout());

        // Starts empty; each successful query refills it through UtilI.fillTable.
        invoiceTable.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String [] {

            }
        ));
        invoiceTable.addMouseListener(this);
        listScroll.setViewportView(invoiceTable);

        listPanel.add(listScroll, java.awt.BorderLayout.CENTER);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));

        retainPaymentButton.setText("Retener Pago");
        retainPaymentButton.addActionListener(this);
        buttonPanel.add(retainPaymentButton);

        releasePaymentButton.setText("Liberar Pago");
        releasePaymentButton.addActionListener(this);
        buttonPanel.add(releasePaymentButton);

        listPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);

        mainPanel.add(listPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Dispatches on the identity of the source component. A source not listed here is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == supplierButton) {
            chooseSupplier(e);
        } else if (e.getSource() == emissionPeriodButton) {
            chooseEmissionPeriod(e);
        } else if (e.getSource() == expiryPeriodButton) {
            chooseExpiryPeriod(e);
        } else if (e.getSource() == queryButton) {
            runQuery(e);
        } else if (e.getSource() == exportButton) {
            exportReport(e);
        } else if (e.getSource() == retainPaymentButton) {
            retainPayments(e);
        } else if (e.getSource() == releasePaymentButton) {
            releasePayments(e);
        }
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == supplierCheck) {
            onSupplierToggled(e);
        } else if (e.getSource() == emissionCheck) {
            onEmissionToggled(e);
        } else if (e.getSource() == expiryCheck) {
            onExpiryToggled(e);
        }
    }

    /**
     * Only the invoice table is registered for mouse events; the other MouseListener methods are
     * required by the interface and do nothing.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == invoiceTable) {
            openInvoiceDetail(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    private void openInvoiceDetail(MouseEvent e) {
        // Single clicks only select; the detail opens on exactly two clicks.
        if (e.getClickCount() != 2) {
            return;
        }
        int selectedRow = invoiceTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        // The view row index is used directly as the report row index, so the table rows must stay
        // in the report's order for the right invoice to open.
        long id = invoices.getExtraLong(selectedRow, "numero");
        int type = (Integer) invoices.getExtra(selectedRow, "Tipo");
        int supplierId = (Integer) invoices.getExtra(selectedRow, "idProveedor");
        new facturacion.cliente.InvoiceDetailDialog2(this, false, id, type, supplierId);
    }

    private void exportReport(ActionEvent e) {
        try {
            // Errors from the export are shown to the user; the dialog and the report are left as
            // they were.
            invoices.exportar(this, "Informe_ListadoFacturasCompraConPagos.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
    }

    /**
     * Ticking with no supplier chosen is undone at once. Unticking raises a second event, but
     * supplier is still null and the box is already clear, so that event changes nothing.
     */
    private void onSupplierToggled(ItemEvent e) {
        if (supplier == null) {
            supplierCheck.setSelected(false);
        }
    }

    private void onEmissionToggled(ItemEvent e) {
        if (emissionPeriod == null) {
            emissionCheck.setSelected(false);
        }
    }

    private void onExpiryToggled(ItemEvent e) {
        if (expiryPeriod == null) {
            expiryCheck.setSelected(false);
        }
    }

    private void chooseExpiryPeriod(ActionEvent e) {
        // A null result means the period dialog was cancelled; the previous period, text field and
        // tick are kept.
        reutil.VObtPeriodo periodDialog = new reutil.VObtPeriodo(this, null, expiryPeriod);
        if (periodDialog.get() == null) {
            return;
        }
        expiryPeriod = periodDialog.get();
        // Shows the period through its toString.
        expiryField.setText("" + expiryPeriod);
        expiryCheck.setSelected(true);
    }

    /**
     * Same flow as chooseExpiryPeriod, applied to the emission filter.
     */
    private void chooseEmissionPeriod(ActionEvent e) {
        reutil.VObtPeriodo periodDialog = new reutil.VObtPeriodo(this, null, emissionPeriod);
        if (periodDialog.get() == null) {
            return;
        }
        emissionPeriod = periodDialog.get();
        emissionField.setText("" + emissionPeriod);
        emissionCheck.setSelected(true);
    }

    /**
     * A supplierId of -1 and null periods are sent when a filter is off. For example, with only
     * Proveedor ticked, the service gets supplier.id and two null periods, even if an emission
     * period was chosen earlier.
     */
    private void runQuery(ActionEvent e) {
        int supplierId = -1;
        reutil.Periodo emission = null;
        reutil.Periodo expiry = null;
        boolean onlyDebt = onlyDebtCheck.isSelected();
        boolean overdue = overdueCheck.isSelected();

        if (supplierCheck.isSelected()) {
            // supplier cannot be null here, because onSupplierToggled refuses the tick until
            // chooseSupplier has set it.
            supplierId = supplier.id;
        }
        if (emissionCheck.isSelected()) {
            emission = emissionPeriod;
        }
        if (expiryCheck.isSelected()) {
            expiry = expiryPeriod;
        }
        try {
            // invoices is replaced only when the call returns. On an exception, both tables and
            // the previous report stay unchanged.
            invoices = facturacion.app.AppContext.ReportService.listPurchaseInvoices(facturacion.app.AppContext.Session,
                    orderCombo.getSelectedIndex(), supplierId, emission, expiry,
                    onlyDebt, overdue, retainedCheck.isSelected(),
                    longFormatCheck.isSelected());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // The width array follows the same longFormatCheck value sent to the service. Long format
        // passes 17 widths and an extra 740 argument; short format passes 9 widths.
        if (longFormatCheck.isSelected()) {
            int[] maxWidths = {6, 10, 10, 9, 11, 20, 9, 9, 8, 5, 9, 10, 10, 10, 11, 13, 12};
            UtilI.fillTable(invoiceTable, maxWidths, invoices, 740);
        } else {
            int[] maxWidths = {6, 10, 10, 9, 11, 20, 9, 9, 16};
            UtilI.fillTable(invoiceTable, maxWidths, invoices);
        }
        // Move the scrollbar to the bottom
        listScroll.getViewport().setViewPosition(new Point(0, 1000000));

        // Init the totals table
        int[] maxWidths2 = {60, 40};
        // The totals table is filled from the same report's getInfTotales.
        UtilI.fillTable(totalsTable, maxWidths2, invoices.getInfTotales());

        // Re-evaluated because invoices is now set, which enables Export, and the table contents
        // were replaced.
        updateButtonStates();
    }

    private void chooseSupplier(ActionEvent e) {
        // Opens a modal supplier picker; a null selection means it was cancelled and the current
        // supplier is kept.
        SupplierSelectDialog supplierDialog = new SupplierSelectDialog(this, true);
        if (supplierDialog.getSelected() == null) {
            return;
        }
        supplier = (Supplier2) supplierDialog.getSelected();
        supplierField.setText(supplier.name);
        supplierCheck.setSelected(true);
    }

    /**
     * Builds one CreditNote per selected row from the report's number, type and supplier id. It
     * then makes a single service call with flag 1 to mark their payments as retained.
     */
    private void retainPayments(ActionEvent e) {
        Vector creditNotes = new Vector();
        
        int[] selectedRows = UtilI.getSelectedRows(invoiceTable);
        for (int i = 0; i < selectedRows.length; i++) {
            int row = selectedRows[i];

            long id = invoices.getExtraLong(row, "numero");
            int type = (Integer) invoices.getExtra(row, "Tipo");
            int supplierId = (Integer) invoices.getExtra(row, "idProveedor");
            CreditNote creditNote = new CreditNote(id, type);
            creditNote.supplierId = supplierId;
            creditNotes.add(creditNote);
        }
        try {
            // The list is not re-queried afterwards, so the shown rows keep their old retained
            // state until the next query.
            facturacion.app.AppContext.CatalogService.setPaymentRetained(facturacion.app.AppContext.Session, creditNotes, 1);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The confirmation appears only after the service call returns without an exception.
        UtilI.showMessage(this, "Listo.");
    }

    /**
     * Same row collection as retainPayments, but it sends flag 0 to the same service method to
     * clear the retention.
     */
    private void releasePayments(ActionEvent e) {
        Vector creditNotes = new Vector();

        int[] selectedRows = UtilI.getSelectedRows(invoiceTable);
        for (int i = 0; i < selectedRows.length; i++) {
            int row = selectedRows[i];

            long id = invoices.getExtraLong(row, "numero");
            int type = (Integer) invoices.getExtra(row, "Tipo");
            int supplierId = (Integer) invoices.getExtra(row, "idProveedor");
            CreditNote creditNote = new CreditNote(id, type);
            creditNote.supplierId = supplierId;
            creditNotes.add(creditNote);
        }
        try {
            facturacion.app.AppContext.CatalogService.setPaymentRetained(facturacion.app.AppContext.Session, creditNotes, 0);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        UtilI.showMessage(this, "Listo.");
    }

    // Variables declaration
    private JButton supplierButton;
    private JButton queryButton;
    private JButton emissionPeriodButton;
    private JButton exportButton;
    private JButton releasePaymentButton;
    private JButton retainPaymentButton;
    private JButton expiryPeriodButton;
    private JComboBox orderCombo;
    private JCheckBox supplierCheck;
    private JCheckBox retainedCheck;
    private JCheckBox longFormatCheck;
    private JCheckBox emissionCheck;
    private JCheckBox expiryCheck;
    private JCheckBox onlyDebtCheck;
    private JCheckBox overdueCheck;
    private JLabel orderLabel;
    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JPanel listPanel;
    private JPanel formPanel;
    private JPanel queryPanel;
    private JPanel buttonPanel;
    private JScrollPane optionsScroll;
    private JScrollPane listScroll;
    private JTable invoiceTable;
    private JTable totalsTable;
    private JTextField supplierField;
    private JTextField emissionField;
    private JTextField expiryField;
    // End of variables declaration
}
