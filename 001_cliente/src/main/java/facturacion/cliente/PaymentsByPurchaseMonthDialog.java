package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import reutil.VObtMes;
import reutil.Mes;
import reutil.Informe;
import reutil.UtilI;

/**
 * Runs paymentTotalsByPurchaseMonth with an optional month range and the balance option. A month
 * filter applies only while its box is ticked, and a box can stay ticked only after a month has
 * been picked.
 */
@SuppressWarnings(value = "serial")
public class PaymentsByPurchaseMonthDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Export starts disabled because no report exists until the first successful query.
     */
    public PaymentsByPurchaseMonthDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        updateButtons();
        UtilI.configureWindow(this);
    }

    /**
     * Only a successful query sets report, so a failed query keeps export and the tables as they
     * were.
     */
    private void updateButtons() {
        btnExport.setEnabled(report != null);
    }
    /**
     * The picked months are kept while their box is unticked, so ticking again reuses them.
     */
    private Mes initialMonth;
    private Mes finalMonth;
    private Informe report;

    private void initComponents() {

        buttonGroup = new javax.swing.ButtonGroup();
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
        chkOnlyWithBalance = new javax.swing.JCheckBox();
        summaryScroll = new javax.swing.JScrollPane();
        summaryTable = new javax.swing.JTable();
        totalsPanel = new javax.swing.JPanel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();

        // Closing disposes the dialog, so showing it again needs a new instance.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Totales de Pagos por Mes de Compra");

        mainPanel.setPreferredSize(new java.awt.Dimension(766, 521));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setAlignmentX(0.0F);
        optionsPanel.setAlignmentY(0.0F);
        optionsPanel.setMaximumSize(new java.awt.Dimension(2147483647, 150));
        optionsPanel.setMinimumSize(new java.awt.Dimension(738, 155));
        optionsPanel.setPreferredSize(new java.awt.Dimension(738, 165));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        txtFinalMonth.setEditable(false);
        // Rows are 27 pixels apart (y = 9, 36, 63). Each "..." button sits at x = 135 + 162 = 297.
        filterPanel.add(txtFinalMonth, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 162, -1));

        chkFinalMonth.setText("Mes Final");
        chkFinalMonth.addItemListener(this);
        filterPanel.add(chkFinalMonth, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        chkInitialMonth.setText("Mes Inicial");
        chkInitialMonth.addItemListener(this);
        filterPanel.add(chkInitialMonth, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        btnInitialMonth.setText("...");
        btnInitialMonth.addActionListener(this);
        filterPanel.add(btnInitialMonth, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 9, -1, -1));

        txtInitialMonth.setEditable(false);
        filterPanel.add(txtInitialMonth, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 162, -1));

        btnFinalMonth.setText("...");
        btnFinalMonth.addActionListener(this);
        filterPanel.add(btnFinalMonth, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 36, -1, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        btnQuery.setText("Consultar");
        btnQuery.addActionListener(this);
        buttonPanel.add(btnQuery);

        btnExport.setText("Exportar");
        btnExport.addActionListener(this);
        buttonPanel.add(btnExport);

        filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 108, 324, 27));

        // Ticked by default, so queries cover only months with a balance unless the user unticks
        // it. Its state is read only when a query runs.
        chkOnlyWithBalance.setSelected(true);
        chkOnlyWithBalance.setText("Ver sólo meses con saldo");
        filterPanel.add(chkOnlyWithBalance, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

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
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == chkFinalMonth) {
            onFinalMonthItem(evt);
        } else if (evt.getSource() == chkInitialMonth) {
            onInitialMonthItem(evt);
        }
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == totalsTable) {
            onTotalsClick(evt);
        }
    }

    /**
     * Required by MouseListener; only clicks are routed on.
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
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JButton btnQuery;
    private javax.swing.JButton btnExport;
    private javax.swing.JButton btnFinalMonth;
    private javax.swing.JButton btnInitialMonth;
    private javax.swing.JCheckBox chkFinalMonth;
    private javax.swing.JCheckBox chkInitialMonth;
    private javax.swing.JCheckBox chkOnlyWithBalance;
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

    /**
     * Unticking when no month has been picked stops a ticked box from standing for a missing
     * month. The nested event from unticking re-enters once and then changes nothing.
     */
    private void onFinalMonthItem(java.awt.event.ItemEvent evt) {
        if (finalMonth == null) {
            chkFinalMonth.setSelected(false);
        }
    }

    /**
     * The picker starts from the current final month, which is null the first time. A null result
     * changes nothing.
     */
    private void pickFinalMonth(java.awt.event.ActionEvent evt) {
        VObtMes picker = new VObtMes(this, true, finalMonth);
        if (picker.get() == null) {
            return;
        }
        // The month is stored before the box is ticked; otherwise onFinalMonthItem would untick it
        // on the first pick.
        finalMonth = picker.get();
        txtFinalMonth.setText(finalMonth + "");
        chkFinalMonth.setSelected(true);
    }

    private void onTotalsClick(java.awt.event.MouseEvent evt) {
    }

    /**
     * This is reachable only while export is enabled, which requires a report. Errors are shown
     * and the dialog stays open.
     */
    private void exportReport(java.awt.event.ActionEvent evt) {
        try {
            report.exportar(this, "Informe_TotalesPagosPorMesCompra.html");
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
     * Unticked month filters are sent as null, whatever month was picked earlier.
     */
    private void runQuery(java.awt.event.ActionEvent evt) {
        Mes i = null;
        Mes f = null;

        if (chkInitialMonth.isSelected()) {
            i = initialMonth;
        }

        if (chkFinalMonth.isSelected()) {
            f = finalMonth;
        }

        // If the call throws, report is not reassigned and the method returns before touching the
        // tables.
        try {
            report = AppContext.ReportService.paymentTotalsByPurchaseMonth(AppContext.Session, i, f, chkOnlyWithBalance.isSelected());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // The six totals widths add up to 100 (20 + 16 + 16 + 16 + 17 + 15).
        int[] widths = {20, 16, 16, 16, 17, 15};
        UtilI.fillTable(totalsTable, widths, report);
        // scroll to the last rows
        totalsScroll.getViewport().setViewPosition(new Point(0, 1000000));

        // The summary widths add up to 100 (60 + 40), and the summary is filled from the totals of
        // the same report.
        int[] widthss = {60, 40};
        UtilI.fillTable(summaryTable, widthss, report.getInfTotales());

        // Enables export now that a report is held.
        updateButtons();
    }
}
