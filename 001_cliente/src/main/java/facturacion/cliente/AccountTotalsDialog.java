/*
 * Lets the user query expense totals per accounting account, optionally filtered by period, cost
 * center and branch, and shows the returned Informe in a totals table with its summary in a side
 * table. Each filter has a "..." button that opens a picker and stores the choice in a field. It
 * also has a checkbox that the item listener unticks whenever no value has been picked, so a
 * ticked box always has a value behind it. search reads a stored value only while its box is
 * ticked, asks AppContext.ReportService for the report, fills both tables and re-enables Export
 * through refreshState.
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
import javax.swing.WindowConstants;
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

public class AccountTotalsDialog extends JDialog implements ActionListener, ItemListener, MouseListener {
    /**
     * Last period picked. It is kept when chkPeriod is unticked, so ticking the box again reuses
     * it, and search ignores it while the box is off.
     */
    private Periodo period;
    /**
     * Set only by pickCostCenter and never cleared, so once a cost center has been chosen the
     * checkbox can be ticked and unticked freely.
     */
    private CostCenter costCenter;
    /**
     * Set only by pickBranch. Its id is sent as the branch filter and its nombre is shown in
     * txtBranch.
     */
    private Sucursal branch;
    /**
     * Null until the first successful search, and refreshState enables Export only when it is set.
     * A later failed search leaves it unchanged, matching the tables, which are not refilled on
     * failure.
     */
    private Informe report;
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
    private JTable tableTotals;
    private JTable tableSummary;
    private JTextField txtCostCenter;
    private JTextField txtPeriod;
    private JTextField txtBranch;

    /**
     * buildUi must run first because refreshState reads tableTotals and btnExport. refreshState
     * then disables Export, since no report exists yet, before UtilI.showWindow is called.
     */
    public AccountTotalsDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        this.buildUi();
        this.refreshState();
        UtilI.showWindow(this);
    }

    /**
     * Called after construction, after each successful search and after a branch is picked. Export
     * stays disabled until report is non-null.
     */
    private void refreshState() {
        this.tableTotals.getSelectedRow();
        this.btnExport.setEnabled(this.report != null);
    }

    /**
     * Places the option controls at fixed coordinates in an AbsoluteLayout: sort combo at y 9,
     * cost center at y 36, period at y 63, branch at y 90 and the buttons at y 126. Both tables
     * start with empty models, so nothing can be selected in them before a search.
     */
    private void buildUi() {
        this.mainPanel = new JPanel();
        this.optionsBorderPanel = new JPanel();
        this.optionsPanel = new JPanel();
        this.lblSort = new JLabel();
        this.chkPeriod = new JCheckBox();
        this.txtPeriod = new JTextField();
        this.btnPeriod = new JButton();
        this.chkCostCenter = new JCheckBox();
        this.txtCostCenter = new JTextField();
        this.btnCostCenter = new JButton();
        this.sortCombo = new JComboBox();
        this.buttonPanel = new JPanel();
        this.btnSearch = new JButton();
        this.btnExport = new JButton();
        this.chkBranch = new JCheckBox();
        this.txtBranch = new JTextField();
        this.btnBranch = new JButton();
        this.scrollOptions = new JScrollPane();
        this.tableSummary = new JTable();
        this.totalsPanel = new JPanel();
        this.scrollTotals = new JScrollPane();
        this.tableTotals = new JTable();
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Totales de Gastos por Cuenta Contable");
        this.mainPanel.setPreferredSize(new Dimension(700, 492));
        this.mainPanel.setLayout(new BorderLayout());
        // The two zeros are TitledBorder's default justification and default position. The title
        // is drawn in blue Tahoma 11.
        this.optionsBorderPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.optionsBorderPanel.setPreferredSize(new Dimension(100, 187));
        this.optionsBorderPanel.setLayout(new BorderLayout());
        this.optionsPanel.setPreferredSize(new Dimension(460, 160));
        this.optionsPanel.setLayout(new AbsoluteLayout());
        this.lblSort.setText("Ordenamiento");
        // AbsoluteConstraints takes x, y, width and height, and -1 keeps the component's preferred
        // size.
        this.optionsPanel.add(this.lblSort, new AbsoluteConstraints(27, 9, -1, -1));
        this.chkPeriod.setText("Per\u00edodo");
        this.chkPeriod.addItemListener(this);
        this.optionsPanel.add(this.chkPeriod, new AbsoluteConstraints(9, 63, -1, -1));
        this.txtPeriod.setEditable(false);
        this.optionsPanel.add(this.txtPeriod, new AbsoluteConstraints(144, 63, 171, -1));
        this.btnPeriod.setText("...");
        this.btnPeriod.addActionListener(this);
        this.optionsPanel.add(this.btnPeriod, new AbsoluteConstraints(315, 63, -1, -1));
        this.chkCostCenter.setText("Centro de Costo");
        this.chkCostCenter.addItemListener(this);
        this.optionsPanel.add(this.chkCostCenter, new AbsoluteConstraints(9, 36, -1, -1));
        this.txtCostCenter.setEditable(false);
        this.optionsPanel.add(this.txtCostCenter, new AbsoluteConstraints(144, 36, 243, -1));
        this.btnCostCenter.setText("...");
        this.btnCostCenter.addActionListener(this);
        this.optionsPanel.add(this.btnCostCenter, new AbsoluteConstraints(387, 36, -1, -1));
        // The selected index, 0 for account or 1 for amount, is passed unchanged to the report
        // service as the sort order.
        this.sortCombo.setModel(new DefaultComboBoxModel<String>(new String[]{"Cuenta Contable", "Monto"}));
        this.optionsPanel.add(this.sortCombo, new AbsoluteConstraints(144, 9, 170, -1));
        // FlowLayout alignment 0 is LEFT, with a 5 px horizontal gap and no vertical gap.
        this.buttonPanel.setLayout(new FlowLayout(0, 5, 0));
        this.btnSearch.setText("Consultar");
        this.btnSearch.addActionListener(this);
        this.buttonPanel.add(this.btnSearch);
        this.btnExport.setText("Exportar");
        this.btnExport.addActionListener(this);
        this.buttonPanel.add(this.btnExport);
        this.optionsPanel.add(this.buttonPanel, new AbsoluteConstraints(0, 126, 378, 27));
        this.chkBranch.setText("Sucursal");
        this.chkBranch.addItemListener(this);
        this.optionsPanel.add(this.chkBranch, new AbsoluteConstraints(9, 90, -1, -1));
        this.txtBranch.setEditable(false);
        this.optionsPanel.add(this.txtBranch, new AbsoluteConstraints(144, 90, 171, -1));
        this.btnBranch.setText("...");
        this.btnBranch.addActionListener(this);
        this.optionsPanel.add(this.btnBranch, new AbsoluteConstraints(315, 90, -1, -1));
        this.optionsBorderPanel.add(this.optionsPanel, "West");
        // Only the width of 220 matters here, because BorderLayout stretches an East component to
        // the full height of the panel.
        this.scrollOptions.setPreferredSize(new Dimension(220, 2));
        this.tableSummary.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        this.scrollOptions.setViewportView(this.tableSummary);
        this.optionsBorderPanel.add(this.scrollOptions, "East");
        this.mainPanel.add(this.optionsBorderPanel, "North");
        this.totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales por Cuenta Contable", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.totalsPanel.setLayout(new BorderLayout());
        this.tableTotals.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        // Clicks are routed through mouseClicked to onTableClicked, which has no body in this
        // dialog.
        this.tableTotals.addMouseListener(this);
        this.scrollTotals.setViewportView(this.tableTotals);
        this.totalsPanel.add(this.scrollTotals, "Center");
        this.mainPanel.add(this.totalsPanel, "Center");
        this.getContentPane().add(this.mainPanel, "Center");
        this.pack();
    }

    /**
     * Dispatches by comparing the event source with each button reference, so a button registered
     * with addActionListener(this) but given no branch here is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == this.btnPeriod) {
            this.pickPeriod(ae);
        } else if (ae.getSource() == this.btnCostCenter) {
            this.pickCostCenter(ae);
        } else if (ae.getSource() == this.btnSearch) {
            this.search(ae);
        } else if (ae.getSource() == this.btnExport) {
            this.exportReport(ae);
        } else if (ae.getSource() == this.btnBranch) {
            this.pickBranch(ae);
        }
    }

    /**
     * This handler also receives the events fired by this class's own setSelected calls. Calling
     * setSelected(false) on a box that is already unticked fires nothing further, so the toggle
     * handlers do not loop.
     */
    @Override
    public void itemStateChanged(ItemEvent ie) {
        if (ie.getSource() == this.chkPeriod) {
            this.onPeriodToggled(ie);
        } else if (ie.getSource() == this.chkCostCenter) {
            this.onCostCenterToggled(ie);
        } else if (ie.getSource() == this.chkBranch) {
            this.onBranchToggled(ie);
        }
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        if (me.getSource() == this.tableTotals) {
            this.onTableClicked(me);
        }
    }

    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

    @Override
    public void mousePressed(MouseEvent me) {
    }

    @Override
    public void mouseReleased(MouseEvent me) {
    }

    /**
     * Runs on both ticking and unticking, but acts only when no cost center has been picked. It
     * forces the box back off, so search never reads the id of a null costCenter.
     */
    private void onCostCenterToggled(ItemEvent ie) {
        if (this.costCenter == null) {
            this.chkCostCenter.setSelected(false);
        }
    }

    /**
     * The choice is read as soon as the CostCenterDialog2 constructor returns. A null result
     * leaves the previous cost center, text and checkbox untouched.
     */
    private void pickCostCenter(ActionEvent ae) {
        CostCenterDialog2 dlg = new CostCenterDialog2(this, true);
        if (dlg.getResult() == null) {
            return;
        }
        // Assign before ticking the box: setSelected(true) fires onCostCenterToggled, which would
        // untick the box again if costCenter were still null.
        this.costCenter = (CostCenter)dlg.getResult();
        // The concatenation uses the cost center's toString for the display text.
        this.txtCostCenter.setText("" + this.costCenter);
        this.chkCostCenter.setSelected(true);
    }

    private void pickPeriod(ActionEvent ae) {
        // The current period, which is null before the first pick, is handed to VObtPeriodo.
        VObtPeriodo dlg = new VObtPeriodo(this, null, this.period);
        if (dlg.get() == null) {
            return;
        }
        this.period = dlg.get();
        this.txtPeriod.setText("" + this.period);
        this.chkPeriod.setSelected(true);
    }

    private void onPeriodToggled(ItemEvent ie) {
        if (this.period == null) {
            this.chkPeriod.setSelected(false);
        }
    }

    private void onTableClicked(MouseEvent me) {
    }

    /**
     * Reachable only with a non-null report, because Export stays disabled until a search
     * succeeds. Any exception from exportar is shown through UtilI.showError instead of
     * propagating.
     */
    private void exportReport(ActionEvent ae) {
        try {
            this.report.exportar(this, "Informe_TotalesGastosXCtaContable.html");
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Example: with only the branch box ticked on branch id 3 and "Monto" selected, the call
     * receives sort 1, period null, cost center -1 and branch 3. The rule that a ticked box
     * implies a picked value, kept by the toggle handlers, guarantees that costCenter and branch
     * are non-null when read.
     */
    private void search(ActionEvent ae) {
        // -1 leaves the cost center / branch filter unset
        Periodo period = null;
        int idCostCenter = -1;
        if (this.chkPeriod.isSelected()) {
            period = this.period;
        }
        if (this.chkCostCenter.isSelected()) {
            idCostCenter = this.costCenter.id;
        }
        int idBranch = -1;
        if (this.chkBranch.isSelected()) {
            idBranch = this.branch.id;
        }
        try {
            this.report = AppContext.ReportService.getExpenseTotalsByAccount(AppContext.Session, this.sortCombo.getSelectedIndex(), period, idCostCenter, idBranch);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Three width values for the totals table and two for the summary table, each set adding
        // up to 100.
        int[] widths = new int[]{50, 25, 25};
        UtilI.fillTable(this.tableTotals, widths, this.report);
        widths = new int[]{60, 40};
        // The summary table is filled from getInfTotales of the same report, so both tables always
        // describe one query.
        UtilI.fillTable(this.tableSummary, widths, this.report.getInfTotales());
        this.refreshState();
    }

    private void onBranchToggled(ItemEvent ie) {
        if (this.branch == null) {
            this.chkBranch.setSelected(false);
        }
    }

    private void pickBranch(ActionEvent ae) {
        SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this, true);
        if (dlg.obtenerSucursal() == null) {
            return;
        }
        // Stored before ticking the box so that onBranchToggled, fired by setSelected(true), finds
        // a non-null branch.
        this.branch = (Sucursal)dlg.obtenerSucursal();
        this.txtBranch.setText(this.branch.nombre);
        this.chkBranch.setSelected(true);
        this.refreshState();
    }
}
