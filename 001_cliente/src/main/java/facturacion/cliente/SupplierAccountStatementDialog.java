/*
 * Runs the supplier account statement report, optionally filtered by one supplier and an issue
 * period, and shows its rows and totals in two tables. Picks from the supplier and period dialogs
 * are kept in fields and switch their checkboxes on, while the checkbox handlers undo any check
 * made before a pick exists. runQuery reads only the checked filters. The resulting Informe is
 * kept in a field that export and the double-click debt detail read, and Export stays disabled
 * until a query has succeeded.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Listens to its own buttons, checkboxes and table clicks, branching on the event source by
 * identity in each dispatch method.
 */
public class SupplierAccountStatementDialog extends JDialog implements
        ActionListener, ItemListener, MouseListener {

    /**
     * Last supplier picked; kept after its box is unchecked, so checking the box again reuses it.
     */
    private facturacion.ent.Supplier2 supplier;
    private Periodo period;
    /**
     * Null until the first successful query; a failed query keeps the previous report.
     */
    private Informe report;

    /**
     * Builds the form and disables Export, since no report exists yet, before UtilI.showWindow
     * displays the dialog.
     */
    public SupplierAccountStatementDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents(); // netbeans constructor initialization
        updateButtonStates();
        UtilI.showWindow(this);
    }

    /**
     * Only Export depends on state here; it is enabled once report is set.
     */
    private void updateButtonStates() {
        exportButton.setEnabled(report != null);
    }

    // <editor-fold defaultstate="collapsed" desc="netbeans generated code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout: the account table fills the centre, and the options form with its
        // query and export buttons sits beside the totals table in the top panel.
        overdueGroup = new ButtonGroup();
        mainPanel = new JPanel();
        accountPanel = new JPanel();
        accountScroll = new JScrollPane();
        accountTable = new JTable();
        totalsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        optionsPanel = new JPanel();
        noFilterRadio = new JRadioButton();
        supplierField = new JTextField();
        periodButton = new JButton();
        periodField = new JTextField();
        overdueOnlyRadio = new JRadioButton();
        exportButton = new JButton();
        pendingOnlyRadio = new JRadioButton();
        periodCheck = new JCheckBox();
        supplierCheck = new JCheckBox();
        queryButton = new JButton();
        supplierButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Estado de Cuentas con Proveedores");
        mainPanel.setPreferredSize(new Dimension(770, 510));

        mainPanel.setLayout(new BorderLayout());

        accountPanel.setBorder(BorderFactory.createTitledBorder(null, "Estado de Cuentas", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        accountPanel.setLayout(new BorderLayout());

        // Both tables start with empty models until runQuery fills them.
        accountTable.setModel(new DefaultTableModel(
                new Object [][] {

                },
                new String [] {

                }
        ));
        // Clicks on the account table reach mouseClicked and then onTableDoubleClick.
        accountTable.addMouseListener(this);
        accountScroll.setViewportView(accountTable);

        accountPanel.add(accountScroll, BorderLayout.CENTER);

        mainPanel.add(accountPanel, BorderLayout.CENTER);

        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        totalsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 165));
        totalsPanel.setMinimumSize(new Dimension(493, 165));
        totalsPanel.setPreferredSize(new Dimension(493, 165));
        totalsPanel.setLayout(new BorderLayout());

        totalsScroll.setPreferredSize(new Dimension(220, 402));

        totalsTable.setModel(new DefaultTableModel(
                new Object [][] {

                },
                new String [] {

                }
        ));
        totalsScroll.setViewportView(totalsTable);

        totalsPanel.add(totalsScroll, BorderLayout.EAST);

        optionsPanel.setLayout(new AbsoluteLayout());

        // The three radios share one group, with pending balance selected at start; runQuery sends
        // (true, false) for pending, (true, true) for overdue and (false, false) for n/a.
        overdueGroup.add(noFilterRadio);
        noFilterRadio.setText("n/a");
        optionsPanel.add(noFilterRadio, new AbsoluteConstraints(396, 72, -1, -1));

        supplierButton.setText("...");
        supplierButton.addActionListener(this);
        optionsPanel.add(supplierButton, new AbsoluteConstraints(432, 9, -1, -1));

        supplierField.setEditable(false);
        optionsPanel.add(supplierField, new AbsoluteConstraints(144, 9, 288, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        optionsPanel.add(periodButton, new AbsoluteConstraints(315, 36, -1, -1));

        periodField.setEditable(false);
        optionsPanel.add(periodField, new AbsoluteConstraints(144, 36, 171, -1));

        overdueGroup.add(overdueOnlyRadio);
        overdueOnlyRadio.setText("sólo con valor vencido>0");
        optionsPanel.add(overdueOnlyRadio, new AbsoluteConstraints(216, 72, -1, -1));

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        optionsPanel.add(exportButton, new AbsoluteConstraints(99, 108, -1, -1));

        overdueGroup.add(pendingOnlyRadio);
        pendingOnlyRadio.setSelected(true);
        pendingOnlyRadio.setText("sólo con valor pendiente>0");
        optionsPanel.add(pendingOnlyRadio, new AbsoluteConstraints(36, 72, -1, -1));

        periodCheck.setText("Período Emisión");
        periodCheck.addItemListener(this);
        optionsPanel.add(periodCheck, new AbsoluteConstraints(18, 36, -1, -1));

        supplierCheck.setText("Proveedor");
        supplierCheck.addItemListener(this);
        optionsPanel.add(supplierCheck, new AbsoluteConstraints(18, 9, -1, -1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        optionsPanel.add(queryButton, new AbsoluteConstraints(9, 108, -1, -1));

        totalsPanel.add(optionsPanel, BorderLayout.WEST);

        mainPanel.add(totalsPanel, BorderLayout.NORTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // <editor-fold defaultstate="collapsed" desc="ActionListener, ItemListener, MouseListener">
    public void actionPerformed(ActionEvent ae) {
        // Compares by reference against each button; other sources are ignored.
        if (ae.getSource() == supplierButton) {
            selectSupplier(ae);
        } else if (ae.getSource() == periodButton) {
            selectPeriod(ae);
        } else if (ae.getSource() == exportButton) {
            exportReport(ae);
        } else if (ae.getSource() == queryButton) {
            runQuery(ae);
        }
    }

    public void itemStateChanged(ItemEvent ie) {
        // Runs on both check and uncheck; the handlers only revert a box with no entity behind it.
        if (ie.getSource() == periodCheck) {
            onPeriodToggled(ie);
        } else if (ie.getSource() == supplierCheck) {
            onSupplierToggled(ie);
        }
    }

    public void mouseClicked(MouseEvent me) {
        if (me.getSource() == accountTable) {
            onTableDoubleClick(me);
        }
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    public void mousePressed(MouseEvent me) {
    }

    public void mouseReleased(MouseEvent me) {
    }
    // </editor-fold>

    private void onTableDoubleClick(MouseEvent me) {
        // Acts only on the second click of a double click, using the row the first click selected.
        if (me.getClickCount() != 2) {
            return;
        }
        int idx = accountTable.getSelectedRow();
        if (idx == -1) {
            return;
        }
        // Permission 1203 is required; without it the click does nothing.
        if (!Permiso.ok(1203)) {
            return;
        }
        // Opens a non-modal debt dialog for the supplier id stored as that row's IdProveedor
        // extra.
        new DebtDialog(this, false,
                (Integer) report.getExtra(idx, "IdProveedor"));
    }

    private void exportReport(ActionEvent ae) {
        // Export is enabled only once a report exists; any exception from exportar is shown in a
        // dialog instead of propagating.
        try {
            report.exportar(this, "Informe_EstadoCuentaProveedores.html");
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
    }

    private void onSupplierToggled(ItemEvent ie) {
        // Keeps the box on only while a supplier is held, which lets runQuery read supplier.id
        // without a null check; the revert fires a second event that finds the box already off.
        if (supplier == null) {
            supplierCheck.setSelected(false);
        }
    }

    private void onPeriodToggled(ItemEvent ie) {
        // Same rule for the period, so a checked box always comes with a non-null period.
        if (period == null) {
            periodCheck.setSelected(false);
        }
    }

    private void selectPeriod(ActionEvent ae) {
        // The picker starts from the current period, which is null on first use; a null result
        // keeps the previous choice.
        VObtPeriodo pd = new VObtPeriodo(this, null, period);
        if (pd.get() == null) {
            return;
        }
        period = pd.get();
        periodField.setText("" + period);
        periodCheck.setSelected(true);
    }

    private void runQuery(ActionEvent ae) {
        // -1 and null mean no supplier and no period filter; each is replaced only when its box is
        // checked.
        int supplier_id = -1;
        Object o = null;
        Periodo dr = null;

        if (supplierCheck.isSelected()) {
            supplier_id = supplier.id;
        }
        if (periodCheck.isSelected()) {
            dr = period;
        }
        try {
            // The ordering argument is fixed at 0, and the boolean pair encodes the radio choice:
            // true unless n/a, then whether overdue is chosen.
            report = facturacion.app.AppContext.ReportService.supplierAccountStatement(facturacion.app.AppContext.Session,
                    0,
                    supplier_id, dr, !noFilterRadio.isSelected(),
                    overdueOnlyRadio.isSelected());
        } catch (Exception e) {
            // On failure the previous report and the previous table contents stay in place.
            UtilI.showError(this, e);
            return;
        }

        // Eight column widths for the statement and two for the totals are passed to
        // UtilI.fillTable.
        int[] colW = {11, 29, 10, 10, 10, 10, 10, 10};
        UtilI.fillTable(accountTable, colW, report);
        accountScroll.getViewport().setViewPosition(new Point(0, 1000000)); // scroll to the last rows
        int[] totalsW = {60, 40};
        UtilI.fillTable(totalsTable, totalsW, report.getInfTotales());

        // Enables Export now that a report exists.
        updateButtonStates();
    }

    private void selectSupplier(ActionEvent ae) {
        // A null selection leaves the previous supplier, field text and checkbox as they were.
        SupplierDialog ds = new SupplierDialog(this, true, -1, true);
        if (ds.getSelected() == null) {
            return;
        }
        supplier = (facturacion.ent.Supplier2) ds.getSelected();
        supplierField.setText(supplier.name);
        // Checking the box fires onSupplierToggled, which keeps it on because supplier is now set.
        supplierCheck.setSelected(true);
    }

    // <editor-fold defaultstate="collapsed" desc="netbeans generated code">//GEN-BEGIN:variables
    private JButton queryButton;
    private JButton periodButton;
    private JButton exportButton;
    /**
     * Groups the three balance filter radios so that only one is selected at a time.
     */
    private ButtonGroup overdueGroup;
    private JButton supplierButton;
    private JCheckBox periodCheck;
    private JCheckBox supplierCheck;
    private JPanel mainPanel;
    private JPanel accountPanel;
    private JPanel optionsPanel;
    private JPanel totalsPanel;
    private JScrollPane totalsScroll;
    private JRadioButton pendingOnlyRadio;
    private JRadioButton overdueOnlyRadio;
    private JRadioButton noFilterRadio;
    private JScrollPane accountScroll;
    private JTable accountTable;
    private JTable totalsTable;
    private JTextField periodField;
    private JTextField supplierField;
    // End of variables declaration//GEN-END:variables
// </editor-fold>
}
