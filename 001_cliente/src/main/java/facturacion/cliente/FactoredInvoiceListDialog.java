/*
 * Dialog that lists factored invoices. The user picks optional filters (client, supplier,
 * factoring, issue and due periods), two flags (unpaid by client, overdue) and a sort order. It
 * then queries AppContext.ReportService, shows the invoices and their totals, exports the report,
 * and opens an invoice's detail on a double-click. Each "..." button opens a chooser, stores the
 * chosen value in a field and ticks the matching checkbox. The checkbox listener unticks any box
 * that has no stored value. The query reads only the ticked boxes and keeps the report in results,
 * which export and the double-click handler both read afterwards.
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

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.ent.Client;
import facturacion.ent.Supplier2;

/**
 * The dialog is its own action, item and mouse listener. Each handler tells its components apart
 * by comparing the event source by identity.
 */
public class FactoredInvoiceListDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Last client picked in ClientSelectDialog. It stays set when clientCheck is unticked, so
     * ticking the box again restores the same filter.
     */
    private Client client;
    private Supplier2 supplier;
    /**
     * The three periods follow the client's pattern: null until chosen, then kept regardless of
     * the checkbox. Each one is used only while its checkbox is ticked.
     */
    private reutil.Periodo factoringPeriod;
    private reutil.Periodo issuePeriod;
    private reutil.Periodo duePeriod;
    /**
     * Report from the last successful query, null before the first one. The invoice table rows,
     * the export button and the double-click lookup all depend on it.
     */
    private reutil.Informe results;

    /**
     * Creates new form FactoredInvoiceListDialog
     */
    public FactoredInvoiceListDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The position of each entry is what gets sent to the report service, because
        // queryInvoices passes getSelectedIndex (0 to 3). Reordering these lines changes which
        // ordering each label requests.
        orderCombo.addItem("Tipo Doc.->Número");
        orderCombo.addItem("Cliente->Tipo Doc.->Número");
        orderCombo.addItem("Monto");
        orderCombo.addItem("Fecha Vencimiento->Tipo Doc.->Número");
        // results is still null here, so Exportar starts disabled. It is set up before the dialog
        // is passed to showWindow.
        refreshExportButton();
        reutil.UtilI.showWindow(this);
    }

    /**
     * The only place the export button's state is set. It is called in the constructor and after a
     * successful query, so once a report exists the button stays enabled.
     */
    private void refreshExportButton() {
        this.exportButton.setEnabled(this.results != null);
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Each component is created before any is configured or added below, so the listeners can
        // compare against fully assigned fields.
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        filterPanel = new javax.swing.JPanel();
        clientButton = new javax.swing.JButton();
        clientField = new javax.swing.JTextField();
        issuePeriodButton = new javax.swing.JButton();
        issuePeriodField = new javax.swing.JTextField();
        duePeriodButton = new javax.swing.JButton();
        duePeriodField = new javax.swing.JTextField();
        orderCombo = new javax.swing.JComboBox<>();
        orderLabel = new javax.swing.JLabel();
        clientCheck = new javax.swing.JCheckBox();
        issuePeriodCheck = new javax.swing.JCheckBox();
        duePeriodCheck = new javax.swing.JCheckBox();
        unpaidOnlyCheck = new javax.swing.JCheckBox();
        overdueCheck = new javax.swing.JCheckBox();
        supplierCheck = new javax.swing.JCheckBox();
        supplierField = new javax.swing.JTextField();
        supplierButton = new javax.swing.JButton();
        factoringPeriodCheck = new javax.swing.JCheckBox();
        factoringPeriodField = new javax.swing.JTextField();
        factoringPeriodButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        invoicesPanel = new javax.swing.JPanel();
        invoicesScroll = new javax.swing.JScrollPane();
        invoiceTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Facturas Factorizadas");

        mainPanel.setPreferredSize(new java.awt.Dimension(760, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        // The options panel has fixed heights: minimum and maximum 245, preferred 265. The filter
        // area keeps its size and the invoices panel in the centre takes the remaining space.
        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setAlignmentX(0.0F);
        optionsPanel.setAlignmentY(0.0F);
        optionsPanel.setMaximumSize(new java.awt.Dimension(2147483647, 245));
        optionsPanel.setMinimumSize(new java.awt.Dimension(493, 245));
        optionsPanel.setPreferredSize(new java.awt.Dimension(493, 265));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        totalsScroll.setPreferredSize(new java.awt.Dimension(230, 140));

        // The table starts with no rows or columns. reutil.UtilI.fillTable fills it after each
        // query.
        totalsTable.setModel(new DefaultTableModel(new Object[][]{},
            new String[]{}
        )
    );
    totalsScroll.setViewportView(totalsTable);

    optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

    // The filters sit at absolute coordinates. Rows are 27 pixels apart at y 9, 36, 63, 90, 117,
    // 144 and 171, from the order combo down to the unpaid-only box. Moving a row means shifting
    // its checkbox, field and button together.
    filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    clientButton.setText("...");
    clientButton.addActionListener(this);
    filterPanel.add(clientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 36, -1, -1));

    // The text fields are read-only, so the "..." choosers are the only way a filter value is set.
    // The fields just display the chosen value.
    clientField.setEditable(false);
    filterPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 288, -1));

    issuePeriodButton.setText("...");
    issuePeriodButton.addActionListener(this);
    filterPanel.add(issuePeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 117, -1, -1));

    issuePeriodField.setEditable(false);
    filterPanel.add(issuePeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 117, 171, -1));

    duePeriodButton.setText("...");
    duePeriodButton.addActionListener(this);
    filterPanel.add(duePeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 144, -1, -1));

    duePeriodField.setEditable(false);
    filterPanel.add(duePeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 144, 171, -1));

    filterPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 216, -1));

    orderLabel.setText("Ordenamiento");
    filterPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

    clientCheck.setText("Cliente");
    // A ticked box is undone by the item listener when no client has been chosen yet. This keeps
    // the invariant that a ticked box always has a non-null value behind it.
    clientCheck.addItemListener(this);
    filterPanel.add(clientCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

    issuePeriodCheck.setText("Período Emisión");
    issuePeriodCheck.addItemListener(this);
    filterPanel.add(issuePeriodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

    duePeriodCheck.setText("Período Vencimiento");
    duePeriodCheck.addItemListener(this);
    filterPanel.add(duePeriodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

    // This box and overdueCheck have no listener. Their state is read only when Consultar is
    // pressed.
    unpaidOnlyCheck.setText("Sólo Facturas No Pagadas por Cliente");
    filterPanel.add(unpaidOnlyCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));

    overdueCheck.setText("Vencidas");
    // Sits at x 369 on the due period row, but it is read independently of duePeriodCheck.
    filterPanel.add(overdueCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 144, -1, -1));

    supplierCheck.setText("Proveedor");
    supplierCheck.addItemListener(this);
    filterPanel.add(supplierCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

    supplierField.setEditable(false);
    filterPanel.add(supplierField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 288, -1));

    supplierButton.setText("...");
    supplierButton.addActionListener(this);
    filterPanel.add(supplierButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 63, -1, -1));

    factoringPeriodCheck.setText("Período Factoring");
    factoringPeriodCheck.addItemListener(this);
    filterPanel.add(factoringPeriodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

    factoringPeriodField.setEditable(false);
    filterPanel.add(factoringPeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 171, -1));

    factoringPeriodButton.setText("...");
    factoringPeriodButton.addActionListener(this);
    filterPanel.add(factoringPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 90, -1, -1));

    buttonPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 5, 1));

    queryButton.setText("Consultar");
    queryButton.addActionListener(this);
    buttonPanel.add(queryButton);

    exportButton.setText("Exportar");
    exportButton.addActionListener(this);
    buttonPanel.add(exportButton);

    // The button strip is placed below the last filter row, at y 207 with a height of 27.
    filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 207, 387, 27));

    optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

    mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

    invoicesPanel.setBorder(BorderFactory.createTitledBorder(null, "Facturas", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
    invoicesPanel.setAlignmentX(0.0F);
    invoicesPanel.setAlignmentY(0.0F);
    invoicesPanel.setLayout(new java.awt.BorderLayout());

    invoiceTable.setModel(new DefaultTableModel(new Object[][]{},
        new String[]{}
    )
    );
    // Clicks on the invoice rows are sent to mouseClicked, which opens the detail only on a
    // double-click.
    invoiceTable.addMouseListener(this);
    invoicesScroll.setViewportView(invoiceTable);

    invoicesPanel.add(invoicesScroll, java.awt.BorderLayout.CENTER);

    mainPanel.add(invoicesPanel, java.awt.BorderLayout.CENTER);

    getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

    // pack sizes the dialog from the main panel's preferred 760 by 510.
    pack();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Each button maps to exactly one handler. A source not in this list is ignored.
        final Object source = evt.getSource();
        if (source == clientButton) {
            chooseClient(evt);
        } else if (source == issuePeriodButton) {
            chooseIssuePeriod(evt);
        } else if (source == duePeriodButton) {
            chooseDuePeriod(evt);
        } else if (source == supplierButton) {
            chooseSupplier(evt);
        } else if (source == factoringPeriodButton) {
            chooseFactoringPeriod(evt);
        } else if (source == queryButton) {
            queryInvoices(evt);
        } else if (source == exportButton) {
            exportReport(evt);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Fires both when a box is ticked and when it is unticked. The reset handlers act only
        // when the matching value is still null.
        Object source = evt.getSource();
        if (source == clientCheck) {
            resetClientIfUnchecked(evt);
        } else if (source == issuePeriodCheck) {
            resetIssuePeriodIfUnchecked(evt);
        } else if (source == duePeriodCheck) {
            resetDuePeriodIfUnchecked(evt);
        } else if (source == supplierCheck) {
            resetSupplierIfUnchecked(evt);
        } else if (source == factoringPeriodCheck) {
            resetFactoringPeriodIfUnchecked(evt);
        }
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        Object source = evt.getSource();
        if (source == invoiceTable) {
            openInvoiceDetail(evt);
        }
    }

    /**
     * These four methods are empty but required by MouseListener. Only clicks matter here.
     */
    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    private void openInvoiceDetail(MouseEvent evt) {
        // A single click only selects a row. A click count of 2 opens the detail, and no selection
        // (row -1) does nothing.
        if (evt.getClickCount() != 2) {
            return;
        }
        int row = invoiceTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        // The table row index is used directly as the report row index, so this relies on the
        // table showing results in the same order. Column 3 holds the document number, and the
        // extra value "Tipo" holds its type.
        int noDoc = (Integer) results.get(row, 3);
        int typeNo = (Integer) results.getExtra(row, "Tipo");
        new InvoiceDetailDialog(this, false, noDoc, typeNo);
    }

    private void exportReport(ActionEvent evt) {
        try {
            // Exports the stored report under a fixed file name. Any failure is shown to the user
            // in a dialog instead of propagating.
            this.results.exportar(this, "Informe_" + "ListadoFacturasFactorizadas" + ".html");
        } catch (Exception ex) {
            reutil.UtilI.showError(this, ex);
        }
    }

    private void resetClientIfUnchecked(ItemEvent evt) {
        // When the user ticks the box before choosing a client, it is unticked at once. Unticking
        // when the box is already clear causes no state change, so this does not loop.
        if (client == null) {
            clientCheck.setSelected(false);
        }
    }

    private void resetIssuePeriodIfUnchecked(ItemEvent evt) {
        if (issuePeriod == null) {
            issuePeriodCheck.setSelected(false);
        }
    }

    private void resetDuePeriodIfUnchecked(ItemEvent evt) {
        if (duePeriod == null) {
            duePeriodCheck.setSelected(false);
        }
    }

    private void chooseDuePeriod(ActionEvent evt) {
        // The chooser opens on the current due period, or on null the first time. A null from
        // get() means nothing was chosen, and the old value and tick state stay as they were.
        reutil.VObtPeriodo d = new reutil.VObtPeriodo(this, null, this.duePeriod);
        if (d.get() == null) {
            return;
        }
        // The field must be set before the box is ticked. Ticking fires itemStateChanged, and with
        // a null period the reset handler would untick it again.
        duePeriod = d.get();
        // The period is shown through its string conversion by concatenating it with an empty
        // string.
        duePeriodField.setText("" + duePeriod);
        duePeriodCheck.setSelected(true);
    }

    private void chooseIssuePeriod(ActionEvent evt) {
        reutil.VObtPeriodo d = new reutil.VObtPeriodo(this, null, this.issuePeriod);
        if (d.get() == null) {
            return;
        }
        issuePeriod = d.get();
        issuePeriodField.setText("" + issuePeriod);
        issuePeriodCheck.setSelected(true);
    }

    private void queryInvoices(ActionEvent evt) {
        // These defaults mean "no filter": -1 for the client and supplier ids, null for the
        // periods. They are sent as they are when the matching box is not ticked.
        int idClient = -1;
        int surveyIndex = -1;
        reutil.Periodo rFactoring = null;
        reutil.Periodo rIssue = null;
        reutil.Periodo rDue = null;
        boolean unpaidClient = unpaidOnlyCheck.isSelected();
        boolean overdue = overdueCheck.isSelected();
        // A ticked box guarantees client is non-null, because the reset handler clears any tick
        // without a value. This makes the unchecked dereference hold.
        if (clientCheck.isSelected()) {
            idClient = client.id;
        }
        if (supplierCheck.isSelected()) {
            // A ticked supplierCheck implies supplier is non-null, as with the client.
            surveyIndex = supplier.id;
        }
        if (factoringPeriodCheck.isSelected()) {
            rFactoring = factoringPeriod;
        }
        if (issuePeriodCheck.isSelected()) {
            rIssue = issuePeriod;
        }
        if (duePeriodCheck.isSelected()) {
            rDue = this.duePeriod;
        }
        try {
            // On an exception, results keeps the previous report and the method returns before the
            // tables and the export button are touched. The screen then still shows the earlier
            // query.
            results = facturacion.app.AppContext.ReportService.listFactoredInvoices(facturacion.app.AppContext.Session, orderCombo.getSelectedIndex(), idClient, surveyIndex, rFactoring, rIssue, rDue, unpaidClient, overdue);
        } catch (Exception e) {
            reutil.UtilI.showError(this, e);
            return;
        }
        // Eight widths for the invoice report and two for the totals report are passed to
        // fillTable, along with each report.
        int cwidths[] = new int[]{7, 10, 10, 9, 32, 10, 11, 11};
        reutil.UtilI.fillTable(invoiceTable, cwidths, results);
        // scroll to the last rows
        this.invoicesScroll.getViewport().setViewPosition(new Point(0, 1000000));
        int twidths[] = new int[]{60, 40};
        // The totals come from the same report object, so they always match the invoices just
        // shown.
        reutil.UtilI.fillTable(totalsTable, twidths, this.results.getInfTotales());
        refreshExportButton();
    }

    private void chooseClient(ActionEvent evt) {
        // A modal chooser. A null result means the user closed it without choosing, which leaves
        // the current client and tick in place.
        ClientSelectDialog d = new ClientSelectDialog(this, true);
        if (d.getResult() == null) {
            return;
        }
        // The value is stored before the box is ticked below, for the same listener-order reason
        // as in the period choosers.
        client = (Client) d.getResult();
        clientField.setText(client.name);
        clientCheck.setSelected(true);
    }

    private void resetSupplierIfUnchecked(ItemEvent evt) {
        if (supplier == null) {
            this.supplierCheck.setSelected(false);
        }
    }

    private void chooseSupplier(ActionEvent evt) {
        // This chooser exposes its choice through getSelected rather than getResult. A null return
        // means nothing was chosen.
        SupplierSelectDialog d = new SupplierSelectDialog(this, true);
        if (d.getSelected() == null) {
            return;
        }
        // Stored before ticking, so the item listener sees a non-null supplier and keeps
        // supplierCheck ticked. queryInvoices relies on that.
        supplier = (Supplier2) d.getSelected();
        supplierField.setText(supplier.name);
        supplierCheck.setSelected(true);
    }

    private void resetFactoringPeriodIfUnchecked(ItemEvent evt) {
        // Same guard as for the other filters. An unset factoring period cannot stay ticked.
        if (factoringPeriod == null) {
            factoringPeriodCheck.setSelected(false);
        }
    }

    private void chooseFactoringPeriod(ActionEvent evt) {
        reutil.VObtPeriodo d = new reutil.VObtPeriodo(this, null, this.factoringPeriod);
        if (d.get() == null) {
            return;
        }
        // Each new choice replaces the previous period. The chooser opened with that previous
        // period as its starting value.
        factoringPeriod = d.get();
        factoringPeriodField.setText("" + factoringPeriod);
        factoringPeriodCheck.setSelected(true);
    }
    // Variables declaration
    private javax.swing.JButton clientButton;
    private javax.swing.JCheckBox clientCheck;
    private javax.swing.JTextField clientField;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JCheckBox duePeriodCheck;
    private javax.swing.JButton duePeriodButton;
    private javax.swing.JTextField duePeriodField;
    private javax.swing.JCheckBox factoringPeriodCheck;
    private javax.swing.JButton factoringPeriodButton;
    private javax.swing.JTextField factoringPeriodField;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JButton exportButton;
    private javax.swing.JCheckBox issuePeriodCheck;
    private javax.swing.JButton issuePeriodButton;
    private javax.swing.JTextField issuePeriodField;
    private javax.swing.JTable invoiceTable;
    private javax.swing.JPanel invoicesPanel;
    private javax.swing.JScrollPane invoicesScroll;
    private javax.swing.JPanel mainPanel;
    /**
     * Its selected index, not its label, is sent to the report service as the sort order.
     */
    private javax.swing.JComboBox<String> orderCombo;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JButton queryButton;
    private javax.swing.JButton supplierButton;
    private javax.swing.JCheckBox supplierCheck;
    private javax.swing.JTextField supplierField;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JTable totalsTable;
    private javax.swing.JCheckBox unpaidOnlyCheck;
    private javax.swing.JCheckBox overdueCheck;
    // End of variables declaration
}
