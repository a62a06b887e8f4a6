package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Seller;
import reutil.VObtMes;
import reutil.Mes;
import reutil.Informe;
import reutil.UtilI;

/**
 * One instance listens to its own buttons, checkboxes and totals table, and each handler
 * identifies the control by comparing the event source. The month and seller filters apply only
 * while their checkbox is ticked. A box can stay ticked only after a value has been picked.
 */
@SuppressWarnings(value = "serial")
public class MonthlySellerTotalsDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Export starts disabled because no report exists until the first successful query.
     */
    public MonthlySellerTotalsDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        updateButtons();
        UtilI.configureWindow(this);
    }

    /**
     * Export is enabled only while a report is held. Only a successful query sets report, so a
     * failed query keeps the previous report and tables.
     */
    private void updateButtons() {
        btnExport.setEnabled(report != null);
    }
    /**
     * The picked values are kept while their box is unticked, so ticking the box again reuses the
     * earlier choice.
     */
    private Mes initialMonth;
    private Mes finalMonth;
    private Seller seller;
    private Informe report;

    /**
     * The JComboBox and DefaultComboBoxModel are used without type arguments.
     */
    @SuppressWarnings(value = "unchecked")
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        filterPanel = new javax.swing.JPanel();
        txtFinalMonth = new javax.swing.JTextField();
        chkFinalMonth = new javax.swing.JCheckBox();
        chkInitialMonth = new javax.swing.JCheckBox();
        btnInitialMonth = new javax.swing.JButton();
        txtInitialMonth = new javax.swing.JTextField();
        btnFinalMonth = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        btnQuery = new javax.swing.JButton();
        btnExport = new javax.swing.JButton();
        chkSeller = new javax.swing.JCheckBox();
        txtSeller = new javax.swing.JTextField();
        btnSeller = new javax.swing.JButton();
        lblOrder = new javax.swing.JLabel();
        orderCombo = new javax.swing.JComboBox();
        summaryScroll = new javax.swing.JScrollPane();
        summaryTable = new javax.swing.JTable();
        totalsPanel = new javax.swing.JPanel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();

        // Closing disposes the dialog, so showing it again needs a new instance.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Totales Mensuales por Vendedor");

        mainPanel.setPreferredSize(new java.awt.Dimension(766, 521));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setAlignmentX(0.0F);
        optionsPanel.setAlignmentY(0.0F);
        optionsPanel.setMaximumSize(new java.awt.Dimension(2147483647, 150));
        optionsPanel.setMinimumSize(new java.awt.Dimension(738, 155));
        optionsPanel.setPreferredSize(new java.awt.Dimension(738, 193));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        txtFinalMonth.setEditable(false);
        // Filter rows are 27 pixels apart (y = 9, 36, 63, 90). Each field starts at x = 135, so
        // its "..." button sits at x = 135 + 162 = 297.
        filterPanel.add(txtFinalMonth, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 162, -1));

        chkFinalMonth.setText("Mes Final");
        chkFinalMonth.addItemListener(this);
        filterPanel.add(chkFinalMonth, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        chkInitialMonth.setText("Mes Inicial");
        chkInitialMonth.addItemListener(this);
        filterPanel.add(chkInitialMonth, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        btnInitialMonth.setText("...");
        btnInitialMonth.addActionListener(this);
        filterPanel.add(btnInitialMonth, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 36, -1, -1));

        txtInitialMonth.setEditable(false);
        filterPanel.add(txtInitialMonth, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 162, -1));

        btnFinalMonth.setText("...");
        btnFinalMonth.addActionListener(this);
        filterPanel.add(btnFinalMonth, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 63, -1, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        btnQuery.setText("Consultar");
        btnQuery.addActionListener(this);
        buttonPanel.add(btnQuery);

        btnExport.setText("Exportar");
        btnExport.addActionListener(this);
        buttonPanel.add(btnExport);

        filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 135, 387, 27));

        chkSeller.setText("Vendedor");
        chkSeller.addItemListener(this);
        filterPanel.add(chkSeller, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, -1, -1));

        txtSeller.setEditable(false);
        // The seller field is wider, so its button moves to x = 135 + 279 = 414.
        filterPanel.add(txtSeller, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 279, -1));

        btnSeller.setText("...");
        btnSeller.addActionListener(this);
        filterPanel.add(btnSeller, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 90, -1, -1));

        lblOrder.setText("Ordenamiento");
        filterPanel.add(lblOrder, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 9, -1, -1));

        // The query receives the selected index, not the text: 0 for "Mes->Vendedor", 1 for
        // "Vendedor->Mes". Reordering these entries changes the value sent.
        orderCombo.setModel(new DefaultComboBoxModel(new String[] { "Mes->Vendedor", "Vendedor->Mes" }));
        filterPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 162, -1));

        optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

        summaryScroll.setPreferredSize(new java.awt.Dimension(230, 402));

        // Both tables start with no rows or columns, and runQuery fills them.
        summaryTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        summaryScroll.setViewportView(summaryTable);

        optionsPanel.add(summaryScroll, java.awt.BorderLayout.EAST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        totalsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        totalsPanel.setAlignmentX(0.0F);
        totalsPanel.setAlignmentY(0.0F);
        totalsPanel.setLayout(new java.awt.BorderLayout());

        totalsTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Only clicks on the totals table are acted on; see openSellerDetail.
        totalsTable.addMouseListener(this);
        totalsScroll.setViewportView(totalsTable);

        totalsPanel.add(totalsScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(totalsPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == btnInitialMonth) {
            pickInitialMonth(evt);
        } else if (evt.getSource() == btnFinalMonth) {
            pickFinalMonth(evt);
        } else if (evt.getSource() == btnQuery) {
            runQuery(evt);
        } else if (evt.getSource() == btnExport) {
            exportReport(evt);
        } else if (evt.getSource() == btnSeller) {
            pickSeller(evt);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == chkFinalMonth) {
            onFinalMonthItem(evt);
        } else if (evt.getSource() == chkInitialMonth) {
            onInitialMonthItem(evt);
        } else if (evt.getSource() == chkSeller) {
            onSellerItem(evt);
        }
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == totalsTable) {
            openSellerDetail(evt);
        }
    }

    /**
     * Required by MouseListener; only mouseClicked does any work.
     */
    @Override
    public void mousePressed(MouseEvent evt) {
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }
    private javax.swing.JButton btnQuery;
    private javax.swing.JButton btnExport;
    private javax.swing.JButton btnFinalMonth;
    private javax.swing.JButton btnInitialMonth;
    private javax.swing.JButton btnSeller;
    private javax.swing.JComboBox orderCombo;
    private javax.swing.JCheckBox chkFinalMonth;
    private javax.swing.JCheckBox chkInitialMonth;
    private javax.swing.JCheckBox chkSeller;
    private javax.swing.JLabel lblOrder;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel totalsPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JScrollPane summaryScroll;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JTable totalsTable;
    private javax.swing.JTable summaryTable;
    private javax.swing.JTextField txtFinalMonth;
    private javax.swing.JTextField txtInitialMonth;
    private javax.swing.JTextField txtSeller;

    /**
     * Unticking when no month has been picked stops a ticked box from standing for a missing
     * month. The unticking fires one nested event that re-enters here. That second
     * setSelected(false) finds the box already unticked and fires nothing.
     */
    private void onFinalMonthItem(java.awt.event.ItemEvent evt) {
        if (finalMonth == null) {
            chkFinalMonth.setSelected(false);
        }
    }

    /**
     * The picker starts from the current final month, which is null the first time. A null result
     * leaves the month, text and checkbox as they were.
     */
    private void pickFinalMonth(java.awt.event.ActionEvent evt) {
        VObtMes picker = new VObtMes(this, true, finalMonth);
        if (picker.get() == null) {
            return;
        }
        // The month is stored before the box is ticked. Ticking first would let onFinalMonthItem
        // untick it again on the first pick.
        finalMonth = picker.get();
        txtFinalMonth.setText(finalMonth + "");
        chkFinalMonth.setSelected(true);
    }

    /**
     * Acts only on a double click with a row selected. The table has no rows before a query
     * succeeds, so report is set whenever a row can be selected.
     */
    private void openSellerDetail(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() != 2 || totalsTable.getSelectedRow() == -1) {
            return;
        }

        // The selected view row is used directly as the report row, so table rows must stay in
        // report order.
        int r = totalsTable.getSelectedRow();
        InvoiceHelper.openEditor(this, false, report.getExtraInt(r, "idVendedor").intValue());
    }

    /**
     * This is reachable only while export is enabled, which requires a report. Failures are shown
     * to the user and the dialog stays open.
     */
    private void exportReport(java.awt.event.ActionEvent evt) {
        try {
            report.exportar(this, "Informe_TotalesMensualesPorVendedor.html");
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
    }

    private void onInitialMonthItem(java.awt.event.ItemEvent evt) {
        if (initialMonth == null) {
            chkInitialMonth.setSelected(false);
        }
    }

    private void pickInitialMonth(java.awt.event.ActionEvent evt) {
        VObtMes picker = new VObtMes(this, true, initialMonth);
        if (picker.get() == null) {
            return;
        }
        initialMonth = picker.get();
        txtInitialMonth.setText(initialMonth + "");
        chkInitialMonth.setSelected(true);
    }

    /**
     * Unticked filters are sent as null months or seller -1, whatever was picked earlier.
     */
    private void runQuery(java.awt.event.ActionEvent evt) {
        Mes i = null;
        Mes f = null;
        // -1 means no seller filter
        int s = -1;

        if (chkInitialMonth.isSelected()) {
            i = initialMonth;
        }

        if (chkFinalMonth.isSelected()) {
            f = finalMonth;
        }

        if (chkSeller.isSelected()) {
            // The item handler keeps this box unticked until a seller is picked, so seller is set
            // here.
            s = seller.person.id;
        }

        // If the call throws, report is not reassigned and the method returns. The tables and
        // export state then stay as they were.
        try {
            report = AppContext.ReportService.monthlySellerTotals(AppContext.Session, orderCombo.getSelectedIndex(), i, f, s);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // The four totals widths add up to 100 (14 + 11 + 64 + 11).
        int[] widths = {14, 11, 64, 11};
        UtilI.fillTable(totalsTable, widths, report);
        // scroll to the last rows
        totalsScroll.getViewport().setViewPosition(new Point(0, 1000000));

        // The two summary widths also add up to 100 (60 + 40). The summary comes from the totals
        // of the same report.
        int[] widthss = {60, 40};
        UtilI.fillTable(summaryTable, widthss, report.getInfTotales());

        updateButtons();
    }

    /**
     * Same rule as the month boxes: this box cannot stay ticked before a seller has been picked.
     */
    private void onSellerItem(java.awt.event.ItemEvent evt) {
        if (seller == null) {
            chkSeller.setSelected(false);
        }
    }

    /**
     * A null selection leaves the current seller, text and checkbox unchanged.
     */
    private void pickSeller(java.awt.event.ActionEvent evt) {
        SellerSelectionDialog dialog = new SellerSelectionDialog(this, true);
        if (dialog.getSelected() == null) {
            return;
        }
        // The seller is stored before the box is ticked, for the same reason as in pickFinalMonth.
        seller = (Seller) dialog.getSelected();
        txtSeller.setText(seller.person.name);
        chkSeller.setSelected(true);
    }
}
