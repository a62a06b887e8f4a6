/*
 * Lets the user query expense totals per expense type, optionally filtered by period, cost center
 * and branch, and shows the returned Informe with its summary in two tables. Each filter stores
 * its value from a picker in a field, and its checkbox is forced off while no value exists, so
 * search can read the value whenever the box is ticked. A successful search replaces report,
 * refills both tables and enables Export. A double click on a totals row looks up that row's
 * IdTipoGasto in report and opens ExpenseTypeDialog for it.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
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

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.CostCenter;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class TypeTotalsDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Last period picked. search ignores it while chkPeriod is unticked.
     */
    private Periodo period;
    private CostCenter costCenter;
    private Sucursal branch;
    /**
     * Null until the first successful search. Both Export and the double-click lookup read from
     * it.
     */
    private Informe report;

    /**
     * buildUi creates the widgets that refreshState uses, so it must run first. Export starts
     * disabled.
     */
    public TypeTotalsDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        buildUi();
        refreshState();
        UtilI.showWindow(this);
    }

    private void refreshState() {
        // Export is enabled only once a report exists.
        tableTotals.getSelectedRow();
        btnExport.setEnabled(report != null);
    }

    /**
     * Creates every widget, then lays out the sort combo, cost center, period, branch and buttons
     * at fixed y positions 9, 36, 63, 90 and 126. Both tables start empty, so getSelectedRow
     * returns -1 until a search fills them.
     */
    private void buildUi() {
        mainPanel = new JPanel();
        optionsBorderPanel = new JPanel();
        optionsPanel = new JPanel();
        lblSort = new JLabel();
        chkPeriod = new JCheckBox();
        txtPeriod = new JTextField();
        btnPeriod = new JButton();
        chkCostCenter = new JCheckBox();
        txtCostCenter = new JTextField();
        btnCostCenter = new JButton();
        sortCombo = new JComboBox();
        buttonPanel = new JPanel();
        btnSearch = new JButton();
        btnExport = new JButton();
        chkBranch = new JCheckBox();
        txtBranch = new JTextField();
        btnBranch = new JButton();
        scrollOptions = new JScrollPane();
        tableSummary = new JTable();
        totalsPanel = new JPanel();
        scrollTotals = new JScrollPane();
        tableTotals = new JTable();
        // The value 2 is WindowConstants.DISPOSE_ON_CLOSE.
        setDefaultCloseOperation(2);
        setTitle("Totales de Gastos por Tipo");
        mainPanel.setPreferredSize(new Dimension(700, 492));
        mainPanel.setLayout(new BorderLayout());
        // Uses the default title font and color, unlike the blue Tahoma title of the totals panel.
        optionsBorderPanel.setBorder(BorderFactory.createTitledBorder("Opciones y Totales"));
        optionsBorderPanel.setPreferredSize(new Dimension(100, 188));
        optionsBorderPanel.setLayout(new BorderLayout());
        optionsPanel.setPreferredSize(new Dimension(460, 160));
        optionsPanel.setLayout(new AbsoluteLayout());
        lblSort.setText("Ordenamiento");
        optionsPanel.add(lblSort, new AbsoluteConstraints(27, 9, -1, -1));
        chkPeriod.setText("Per\u00EDodo");
        chkPeriod.addItemListener(this);
        optionsPanel.add(chkPeriod, new AbsoluteConstraints(9, 63, -1, -1));
        txtPeriod.setEditable(false);
        optionsPanel.add(txtPeriod, new AbsoluteConstraints(144, 63, 171, -1));
        btnPeriod.setText("...");
        btnPeriod.addActionListener(this);
        optionsPanel.add(btnPeriod, new AbsoluteConstraints(315, 63, -1, -1));
        chkCostCenter.setText("Centro de Costo");
        chkCostCenter.addItemListener(this);
        optionsPanel.add(chkCostCenter, new AbsoluteConstraints(9, 36, -1, -1));
        txtCostCenter.setEditable(false);
        optionsPanel.add(txtCostCenter, new AbsoluteConstraints(144, 36, 243, -1));
        btnCostCenter.setText("...");
        btnCostCenter.addActionListener(this);
        optionsPanel.add(btnCostCenter, new AbsoluteConstraints(387, 36, -1, -1));
        // The selected index, 0 for type or 1 for amount, is sent as the sort order.
        sortCombo.setModel(new DefaultComboBoxModel(new String[] {
            "Tipo", "Monto"
        }));
        optionsPanel.add(sortCombo, new AbsoluteConstraints(144, 9, 170, -1));
        buttonPanel.setLayout(new FlowLayout(0, 5, 0));
        btnSearch.setText("Consultar");
        btnSearch.addActionListener(this);
        buttonPanel.add(btnSearch);
        btnExport.setText("Exportar");
        btnExport.addActionListener(this);
        buttonPanel.add(btnExport);
        optionsPanel.add(buttonPanel, new AbsoluteConstraints(0, 126, 378, 27));
        chkBranch.setText("Sucursal");
        chkBranch.addItemListener(this);
        optionsPanel.add(chkBranch, new AbsoluteConstraints(9, 90, -1, -1));
        txtBranch.setEditable(false);
        optionsPanel.add(txtBranch, new AbsoluteConstraints(144, 90, 171, -1));
        btnBranch.setText("...");
        btnBranch.addActionListener(this);
        optionsPanel.add(btnBranch, new AbsoluteConstraints(315, 90, -1, -1));
        optionsBorderPanel.add(optionsPanel, "West");
        scrollOptions.setPreferredSize(new Dimension(220, 2));
        tableSummary.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        scrollOptions.setViewportView(tableSummary);
        optionsBorderPanel.add(scrollOptions, "East");
        mainPanel.add(optionsBorderPanel, "North");
        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales por Tipo", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        totalsPanel.setLayout(new BorderLayout());
        tableTotals.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        // Registering the dialog as the mouse listener is what makes the double-click detail work.
        tableTotals.addMouseListener(this);
        scrollTotals.setViewportView(tableTotals);
        totalsPanel.add(scrollTotals, "Center");
        mainPanel.add(totalsPanel, "Center");
        getContentPane().add(mainPanel, "Center");
        pack();
    }

    /**
     * Matches the event source against each button field, and any other source does nothing.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == btnPeriod)
            pickPeriod(ae);
        else
        if (ae.getSource() == btnCostCenter)
            pickCostCenter(ae);
        else
        if (ae.getSource() == btnSearch)
            search(ae);
        else
        if (ae.getSource() == btnExport)
            exportReport(ae);
        else
        if (ae.getSource() == btnBranch)
            pickBranch(ae);
    }

    /**
     * Also fires for the setSelected calls made in this class. Unticking an already unticked box
     * fires nothing, so the handlers do not recurse.
     */
    public void itemStateChanged(ItemEvent ie) {
        if (ie.getSource() == chkPeriod)
            onPeriodToggled(ie);
        else
        if (ie.getSource() == chkCostCenter)
            onCostCenterToggled(ie);
        else
        if (ie.getSource() == chkBranch)
            onBranchToggled(ie);
    }

    public void mouseClicked(MouseEvent me) {
        if (me.getSource() == tableTotals)
            onTableClicked(me);
    }

    public void mouseEntered(MouseEvent mouseevent) {
    }

    public void mouseExited(MouseEvent mouseevent) {
    }

    public void mousePressed(MouseEvent mouseevent) {
    }

    public void mouseReleased(MouseEvent mouseevent) {
    }

    /**
     * Keeps the box off until a cost center exists, which lets search read costCenter.id whenever
     * the box is ticked.
     */
    private void onCostCenterToggled(ItemEvent ie) {
        if (costCenter == null)
            chkCostCenter.setSelected(false);
    }

    private void pickCostCenter(ActionEvent ae) {
        CostCenterDialog2 dlg = new CostCenterDialog2(this, true);
        if (dlg.getResult() == null)
            return;
        // Must be stored before setSelected(true), whose item event would otherwise find
        // costCenter null and untick the box.
        costCenter = (CostCenter)dlg.getResult();
        txtCostCenter.setText("" + costCenter);
        chkCostCenter.setSelected(true);
    }

    private void pickPeriod(ActionEvent ae) {
        // Starts from the current period, which is null before the first pick. A null result from
        // get() keeps the old value.
        VObtPeriodo dlg = new VObtPeriodo(this, null, period);
        if (dlg.get() == null)
            return;
        period = dlg.get();
        txtPeriod.setText("" + period);
        chkPeriod.setSelected(true);
    }

    private void onPeriodToggled(ItemEvent ie) {
        if (period == null)
            chkPeriod.setSelected(false);
    }

    // A double click opens the detail of the selected expense type
    private void onTableClicked(MouseEvent me) {
        if (me.getClickCount() != 2)
            return;
        // Returns -1 when nothing is selected, including before any search, when the table is
        // still empty.
        int row = tableTotals.getSelectedRow();
        if (row == -1) {
            return;
        } else {
            // The table row index is used directly as the report row. The extra is cast to Integer
            // and unboxed into an int.
            int idType = (Integer)report.getExtra(row, "IdTipoGasto");
            new ExpenseTypeDialog(this, true, idType, false);
            return;
        }
    }

    /**
     * Export is disabled while report is null. Exceptions are reported through UtilI.showError.
     */
    private void exportReport(ActionEvent ae) {
        try {
            report.exportar(this, "Informe_TotalesTiposGasto.html");
            return;
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Example: with the period and cost center id 7 ticked and "Tipo" selected, the call receives
     * sort 0, the stored period, cost center 7 and branch -1.
     */
    private void search(ActionEvent ae) {
        // -1 leaves the cost center / branch filter unset
        Periodo period = null;
        int idCostCenter = -1;
        if (chkPeriod.isSelected())
            period = this.period;
        if (chkCostCenter.isSelected())
            idCostCenter = costCenter.id;
        int idBranch = -1;
        if (chkBranch.isSelected())
            idBranch = branch.id;
        try {
            report = AppContext.ReportService.getExpenseTotalsByType(AppContext.Session, sortCombo.getSelectedIndex(), period, idCostCenter, idBranch);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Width values for the totals table, then for the summary table, each set adding up to
        // 100.
        int widths[] = {
            50, 25, 25
        };
        UtilI.fillTable(tableTotals, widths, report);
        widths = (new int[] {
            60, 40
        });
        // The summary table is filled from the same report's totals.
        UtilI.fillTable(tableSummary, widths, report.getInfTotales());
        refreshState();
    }

    private void onBranchToggled(ItemEvent ie) {
        if (branch == null)
            chkBranch.setSelected(false);
    }

    private void pickBranch(ActionEvent ae) {
        SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this, true);
        if (dlg.obtenerSucursal() == null)
            return;
        // Stored before the box is ticked so that onBranchToggled keeps it ticked. The name shown
        // is branch.nombre, not toString.
        branch = (Sucursal)dlg.obtenerSucursal();
        txtBranch.setText(branch.nombre);
        chkBranch.setSelected(true);
        refreshState();
    }

    /**
     * These widget fields are declared after the methods, but buildUi assigns all of them before
     * any listener can run.
     */
    private JButton btnCostCenter;
    private JButton btnSearch;
    private JButton btnExport;
    private JButton btnPeriod;
    private JButton btnBranch;
    private JComboBox sortCombo;
    private JCheckBox chkCostCenter;
    private JCheckBox chkPeriod;
    private JCheckBox chkBranch;
    private JLabel lblSort;
    private JPanel mainPanel;
    private JPanel totalsPanel;
    private JPanel optionsPanel;
    private JPanel optionsBorderPanel;
    private JPanel buttonPanel;
    private JScrollPane scrollOptions;
    private JScrollPane scrollTotals;
    /**
     * onTableClicked passes this table's selected row index straight to report.getExtra, so its
     * rows are read in report order.
     */
    private JTable tableTotals;
    private JTable tableSummary;
    private JTextField txtCostCenter;
    private JTextField txtPeriod;
    private JTextField txtBranch;
}
