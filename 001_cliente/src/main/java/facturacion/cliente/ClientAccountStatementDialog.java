/*
 * Runs the client account statement report from a filter form and shows its rows and totals in two
 * tables. The user picks a client, period, seller, branch or insurance through selection dialogs;
 * each pick is kept in a field and switches its checkbox on. runQuery reads only the checked
 * filters, passes -1 or null for the rest, and asks the report service for an Informe. That
 * Informe stays in a field shared by export, the double-click detail view and the amount matching,
 * so those actions only work once a query has succeeded. updateButtonStates keeps Export and
 * Calzar Monto in step with the report and the table selection.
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
import java.math.BigDecimal;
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own listener for buttons, checkboxes and table mouse clicks; each dispatch method
 * branches on the event source by identity, so a new control needs both a listener registration in
 * initComponents and a branch in the matching dispatch method.
 */
public class ClientAccountStatementDialog extends JDialog implements
        ActionListener, ItemListener, MouseListener {

    /**
     * Last client picked; never cleared, so it survives unchecking its box and is reused if the
     * box is checked again.
     */
    private facturacion.ent.Client client;
    private Periodo period;
    private facturacion.ent.Seller seller;
    private facturacion.ent.DispatchRoute dispatchRoute = null;
    private Sucursal branch = null;
    private facturacion.ent.Aseguramiento insurance = null;
    /**
     * Result of the last successful runQuery; null until then, and left unchanged when a query
     * throws.
     */
    private Informe report;
    /**
     * Frame passed to the constructor, used as parent of the debt matching result dialog instead
     * of this dialog.
     */
    private JFrame owner;

    /**
     * Builds the form, hides the dispatch route controls, wires the selection listener and sets
     * the first button states, all before UtilI.showWindow displays the window. With the route
     * checkbox and its button hidden, the route filter cannot be switched on from here, so
     * runQuery passes -1 for the route.
     */
    public ClientAccountStatementDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        owner = parent;
        initComponents(); // netbeans constructor initialization
        dispatchRouteCheck.setVisible(false);
        dispatchRouteField.setVisible(false);
        dispatchRouteButton.setVisible(false);
        accountTable.getSelectionModel().addListSelectionListener(new ClientAccountSelectionListener(this));
        updateButtonStates();
        UtilI.showWindow(this);
    }

    /**
     * Runs after each finished table selection change and after queries; Export needs a report,
     * and Calzar Monto needs a selected row, since getSelectedRow returns -1 when none is
     * selected.
     */
    final void updateButtonStates() {
        exportButton.setEnabled(report != null);
        matchAmountButton.setEnabled(accountTable.getSelectedRow() != -1);
    }

    // <editor-fold defaultstate="collapsed" desc="netbeans generated code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout: the account table fills the centre with the match hint and button
        // beneath it, and the options form sits west of the totals table in the top panel.
        overdueGroup = new ButtonGroup();
        mainPanel = new JPanel();
        accountPanel = new JPanel();
        accountScroll = new JScrollPane();
        accountTable = new JTable();
        matchPanel = new JPanel();
        matchHintLabel = new JLabel();
        matchAmountButton = new JButton();
        totalsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        optionsPanel = new JPanel();
        overdueOnlyRadio = new JRadioButton();
        clientButton = new JButton();
        periodButton = new JButton();
        noFilterRadio = new JRadioButton();
        clientField = new JTextField();
        periodField = new JTextField();
        clientCheck = new JCheckBox();
        periodCheck = new JCheckBox();
        pendingOnlyRadio = new JRadioButton();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        sellerButton = new JButton();
        sellerField = new JTextField();
        branchButton = new JButton();
        includeReceiptsCheck = new JCheckBox();
        dispatchRouteCheck = new JCheckBox();
        branchCheck = new JCheckBox();
        branchField = new JTextField();
        insuranceButton = new JButton();
        dispatchRouteButton = new JButton();
        dispatchRouteField = new JTextField();
        showExtraInfoCheck = new JCheckBox();
        insuranceCheck = new JCheckBox();
        insuranceField = new JTextField();
        sellerCheck = new JCheckBox();
        orderLabel = new JLabel();
        orderCombo = new JComboBox();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Estado de Cuentas de Clientes");
        mainPanel.setPreferredSize(new Dimension(770, 520));

        mainPanel.setLayout(new BorderLayout());

        accountPanel.setBorder(BorderFactory.createTitledBorder(null, "Estado de Cuentas", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        accountPanel.setLayout(new BorderLayout());

        // Both tables start with an empty model; runQuery replaces their contents through
        // UtilI.fillTable.
        accountTable.setModel(new DefaultTableModel(
                new Object [][] {

                },
                new String [] {

                }
        ));
        // Clicks on the account table reach mouseClicked, which hands them to onTableDoubleClick.
        accountTable.addMouseListener(this);
        accountScroll.setViewportView(accountTable);

        accountPanel.add(accountScroll, BorderLayout.CENTER);

        // FlowLayout alignment 2 is RIGHT, with 5 pixel horizontal and 2 pixel vertical gaps.
        matchPanel.setLayout(new FlowLayout(2, 5, 2));

        matchHintLabel.setText("Si hay pago recibido que no sabe a quien corresponde:");
        matchPanel.add(matchHintLabel);

        matchAmountButton.setText("Calzar Monto");
        matchAmountButton.addActionListener(this);
        matchPanel.add(matchAmountButton);

        accountPanel.add(matchPanel, BorderLayout.SOUTH);

        mainPanel.add(accountPanel, BorderLayout.CENTER);

        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        totalsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 165));
        totalsPanel.setMinimumSize(new Dimension(493, 165));
        totalsPanel.setPreferredSize(new Dimension(493, 290));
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

        // The three radios share one group, so only one balance filter is active at a time;
        // runQuery turns them into two booleans: pending gives (true, false), overdue gives (true,
        // true) and n/a gives (false, false).
        overdueGroup.add(noFilterRadio);
        noFilterRadio.setText("n/a");
        // A width or height of -1 lets AbsoluteLayout use the component's preferred size.
        optionsPanel.add(noFilterRadio, new AbsoluteConstraints(396, 196, -1, -1));

        clientButton.setText("...");
        clientButton.addActionListener(this);
        optionsPanel.add(clientButton, new AbsoluteConstraints(432, 90, -1, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        optionsPanel.add(periodButton, new AbsoluteConstraints(315, 36, -1, -1));

        overdueGroup.add(overdueOnlyRadio);
        overdueOnlyRadio.setText("sólo con valor vencido>0");
        optionsPanel.add(overdueOnlyRadio, new AbsoluteConstraints(216, 196, -1, -1));

        // The text fields are read-only; they only display the pick made through the "..." button
        // beside them.
        clientField.setEditable(false);
        optionsPanel.add(clientField, new AbsoluteConstraints(144, 90, 288, -1));

        periodField.setEditable(false);
        optionsPanel.add(periodField, new AbsoluteConstraints(144, 36, 171, -1));

        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);
        optionsPanel.add(clientCheck, new AbsoluteConstraints(9, 90, -1, -1));

        periodCheck.setText("Período Emisión");
        periodCheck.addItemListener(this);
        optionsPanel.add(periodCheck, new AbsoluteConstraints(9, 36, -1, -1));

        overdueGroup.add(pendingOnlyRadio);
        // Pending balance is the filter selected when the dialog opens.
        pendingOnlyRadio.setSelected(true);
        pendingOnlyRadio.setText("sólo con valor pendiente>0");
        optionsPanel.add(pendingOnlyRadio, new AbsoluteConstraints(36, 196, -1, -1));

        // FlowLayout alignment 0 is LEFT.
        buttonPanel.setLayout(new FlowLayout(0, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        optionsPanel.add(buttonPanel, new AbsoluteConstraints(0, 234, 243, 27));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        optionsPanel.add(sellerCheck, new AbsoluteConstraints(9, 117, -1, -1));

        sellerField.setEditable(false);
        optionsPanel.add(sellerField, new AbsoluteConstraints(144, 117, 288, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        optionsPanel.add(sellerButton, new AbsoluteConstraints(432, 117, -1, -1));

        // Receipts are included by default; the flag goes straight into the report call.
        includeReceiptsCheck.setSelected(true);
        includeReceiptsCheck.setText("Incluir Boletas");
        optionsPanel.add(includeReceiptsCheck, new AbsoluteConstraints(9, 171, -1, -1));

        dispatchRouteCheck.setText("Ruta Despacho");
        dispatchRouteCheck.addItemListener(this);
        optionsPanel.add(dispatchRouteCheck, new AbsoluteConstraints(279, 171, -1, -1));

        branchCheck.setText("Sucursal");
        branchCheck.addItemListener(this);
        optionsPanel.add(branchCheck, new AbsoluteConstraints(9, 63, -1, -1));

        branchField.setEditable(false);
        optionsPanel.add(branchField, new AbsoluteConstraints(144, 63, 171, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        optionsPanel.add(branchButton, new AbsoluteConstraints(315, 63, -1, -1));

        dispatchRouteButton.setText("...");
        dispatchRouteButton.addActionListener(this);
        optionsPanel.add(dispatchRouteButton, new AbsoluteConstraints(432, 171, -1, -1));

        dispatchRouteField.setEditable(false);
        optionsPanel.add(dispatchRouteField, new AbsoluteConstraints(396, 171, 36, -1));

        // Besides asking the service for extra information, this box decides which set of column
        // widths runQuery applies.
        showExtraInfoCheck.setText("mostrar info extra");
        optionsPanel.add(showExtraInfoCheck, new AbsoluteConstraints(324, 234, -1, -1));

        insuranceCheck.setText("Aseguramiento");
        insuranceCheck.addItemListener(this);
        optionsPanel.add(insuranceCheck, new AbsoluteConstraints(9, 144, -1, -1));

        insuranceField.setEditable(false);
        optionsPanel.add(insuranceField, new AbsoluteConstraints(144, 144, 171, -1));

        insuranceButton.setText("...");
        insuranceButton.addActionListener(this);
        optionsPanel.add(insuranceButton, new AbsoluteConstraints(315, 144, -1, -1));

        orderLabel.setText("Ordenamiento");
        optionsPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

        // The selected index, 0 to 2, is passed as the ordering argument of the report call, so
        // reordering these entries changes which ordering each label requests.
        orderCombo.setModel(new DefaultComboBoxModel(new String[]{"Cliente (nombre)", "Cliente (RUT)", "Pendiente"}));
        optionsPanel.add(orderCombo, new AbsoluteConstraints(144, 9, 171, -1));

        totalsPanel.add(optionsPanel, BorderLayout.WEST);

        mainPanel.add(totalsPanel, BorderLayout.NORTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // pack sizes the dialog from the main panel's preferred size of 770 by 520.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // <editor-fold defaultstate="collapsed" desc="ActionListener, ItemListener, MouseListener">
    public void actionPerformed(ActionEvent ae) {
        // Compares the event source by reference against each button; an unmatched source does
        // nothing.
        if (ae.getSource() == matchAmountButton) {
            matchAmount(ae);
        } else if (ae.getSource() == clientButton) {
            selectClient(ae);
        } else if (ae.getSource() == periodButton) {
            selectPeriod(ae);
        } else if (ae.getSource() == queryButton) {
            runQuery(ae);
        } else if (ae.getSource() == exportButton) {
            exportReport(ae);
        } else if (ae.getSource() == sellerButton) {
            selectSeller(ae);
        } else if (ae.getSource() == branchButton) {
            selectBranch(ae);
        } else if (ae.getSource() == dispatchRouteButton) {
            selectDispatchRoute(ae);
        } else if (ae.getSource() == insuranceButton) {
            selectInsurance(ae);
        }
    }

    public void itemStateChanged(ItemEvent ie) {
        // Fires on both checking and unchecking; each handler only reverts a box whose entity is
        // still null.
        if (ie.getSource() == clientCheck) {
            onClientToggled(ie);
        } else if (ie.getSource() == periodCheck) {
            onPeriodToggled(ie);
        } else if (ie.getSource() == sellerCheck) {
            onSellerToggled(ie);
        } else if (ie.getSource() == dispatchRouteCheck) {
            onDispatchRouteToggled(ie);
        } else if (ie.getSource() == branchCheck) {
            onBranchToggled(ie);
        } else if (ie.getSource() == insuranceCheck) {
            onInsuranceToggled(ie);
        }
    }

    public void mouseClicked(MouseEvent me) {
        // Only the account table registers this listener; the other mouse methods are empty
        // because only clicks are used.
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

    private void selectSeller(ActionEvent ae) {
        // A null selection leaves the previous seller, field text and checkbox as they were.
        SellerSelectionDialog ds = new SellerSelectionDialog(this, true);
        if (ds.getSelected() == null) {
            return;
        }
        seller = (facturacion.ent.Seller) ds.getSelected();
        // The field shows the person's name, and runQuery later sends seller.person.id rather than
        // an id of the seller object itself.
        sellerField.setText(seller.person.name);
        // Checking the box fires itemStateChanged, which finds seller set and leaves the box on.
        sellerCheck.setSelected(true);
    }

    private void onSellerToggled(ItemEvent ie) {
        // Keeps the rule that the box is on only while a seller is held: checking it with none
        // reverts it, and the nested event from that revert finds the box already off. This rule
        // is what lets runQuery read seller.person.id without a null check.
        if (seller == null) {
            sellerCheck.setSelected(false);
        }
    }

    private void onTableDoubleClick(MouseEvent me) {
        // A single click only changes the selection; the second click of a double click acts on
        // the row the first click selected.
        if (me.getClickCount() != 2) {
            return;
        }
        int idx = accountTable.getSelectedRow();
        if (idx == -1) {
            return;
        }
        // Without permission 203 the double click is ignored with no message.
        if (!Permiso.ok(203)) {
            return;
        }
        // Reads the client id stored with that row as the report's IdCliente extra and opens a
        // non-modal debt dialog for it.
        new DeudaClienteDialog(this, false, (Integer) report.getExtra(idx,
                "IdCliente"));
    }

    private void exportReport(ActionEvent ae) {
        // Reached only while Export is enabled, which requires a report; any exception from
        // exportar is shown to the user instead of propagating.
        try {
            report.exportar(this, "Informe_EstadoCuentaClientes.html");
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
    }

    private void onClientToggled(ItemEvent ie) {
        // Same revert rule as the seller box, guarding client.id in runQuery.
        if (client == null) {
            clientCheck.setSelected(false);
        }
    }

    private void onPeriodToggled(ItemEvent ie) {
        // Same rule for the period; while the box is off, runQuery passes a null period.
        if (period == null) {
            periodCheck.setSelected(false);
        }
    }

    private void selectPeriod(ActionEvent ae) {
        // The picker opens preset with the current period, which is null on first use; a null
        // result keeps the previous period.
        VObtPeriodo pd = new VObtPeriodo(this, null, period);
        if (pd.get() == null) {
            return;
        }
        period = pd.get();
        // The field shows the period's string form.
        periodField.setText("" + period);
        periodCheck.setSelected(true);
    }

    private void runQuery(ActionEvent ae) {
        // -1 means no filter for each id and null means no period filter; an id is filled only
        // when its box is checked, which the toggle handlers allow only once the matching entity
        // is set.
        int client_id = -1;
        Periodo dr = null;
        int route_id = -1;
        int branch_id = -1;

        if (clientCheck.isSelected()) {
            client_id = client.id;
        }
        if (periodCheck.isSelected()) {
            dr = period;
        }
        int seller_id = -1;
        if (sellerCheck.isSelected()) {
            seller_id = seller.person.id;
        }
        if (dispatchRouteCheck.isSelected()) {
            route_id = dispatchRoute.id;
        }
        if (branchCheck.isSelected()) {
            branch_id = branch.id;
        }
        int insurance_id = -1;
        if (insuranceCheck.isSelected()) {
            insurance_id = insurance.id;
        }
        try {
            // Passes, in order: the ordering index, client, period, seller, a balance filter flag
            // that is false only for n/a, the overdue flag, receipts, route, branch, insurance and
            // the extra-info flag.
            report = facturacion.app.AppContext.ReportService.clientAccountStatement(facturacion.app.AppContext.Session,
                    orderCombo.getSelectedIndex(),
                    client_id, dr, seller_id, !noFilterRadio.isSelected(),
                    overdueOnlyRadio.isSelected(),
                    includeReceiptsCheck.isSelected(), route_id, branch_id,
                    insurance_id, showExtraInfoCheck.isSelected());
        } catch (Exception e) {
            // On failure report keeps its previous value and both tables keep their previous rows,
            // so Export still refers to the last good report.
            UtilI.showError(this, e);
            return;
        }

        // Extended reports get eleven column widths and a 740 width argument; plain reports get
        // seven widths and fillTable's default width.
        if (showExtraInfoCheck.isSelected()) {
            int[] colW = {12, 37, 10, 10, 10, 10, 10, 10, 13, 12, 12};
            UtilI.fillTable(accountTable, colW, report, 740);
        } else {
            int[] colW = {12, 38, 10, 10, 10, 10, 10};
            UtilI.fillTable(accountTable, colW, report);
        }

        int[] totalsW = {60, 40};
        // Totals come from a separate Informe shown with two columns of widths 60 and 40.
        UtilI.fillTable(totalsTable, totalsW, report.getInfTotales());

        // Enables Export now that report is set, and refreshes Calzar Monto for the refilled
        // table's selection.
        updateButtonStates();
    }

    private void selectClient(ActionEvent ae) {
        // A null result leaves the previous client, field text and checkbox in place.
        ClientSelectDialog ds = new ClientSelectDialog(this,
                true);
        if (ds.getResult() == null) {
            return;
        }
        client = (facturacion.ent.Client) ds.getResult();
        // Checking the box fires onClientToggled, which keeps it on because client is now set.
        clientField.setText(client.name);
        clientCheck.setSelected(true);
    }

    private void matchAmount(ActionEvent ae) {
        // more than 20 clients are refused because the query could
        // take too long
        int[] ii = accountTable.getSelectedRows();
        // Each selected row adds the client id stored as its idCliente extra, so selecting 3 rows
        // sends 3 ids.
        Vector v = new Vector();
        for (int i = 0; i < ii.length; i++) {
            int x = ii[i];
            v.add(Integer.valueOf(report.getExtraInt(x, "idCliente").intValue()));
        }
        // The limit is checked after the ids are collected and before the amount is asked, so 21
        // selected rows give a warning and no prompt.
        if (v.size() > 20) {
            UtilI.showWarning(this, "Máximo 20 clientes. Porque esta operación puede tardar mucho.");
            return;
        }
        // ask amount
        BigDecimal amount = UtilI.askDecimal(this, "Monto?", null, 0, false, Util.AMOUNT_FORMAT);
        // then do query
        Vector debt;
        // Sends the selected client ids and the amount to the catalog service, which returns the
        // matching debts; an exception is shown and ends the action.
        try {
            debt = facturacion.app.AppContext.CatalogService.findDebtsMatchingAmount(facturacion.app.AppContext.Session,
                    v, amount);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // An empty match gets a message instead of an empty result window.
        if (debt.size() == 0) {
            UtilI.showMessage(this, "No calza con deudas de ningún cliente de los seleccionados.");
            return;
        }
        // Results open in a non-modal dialog parented to the main frame rather than to this
        // dialog.
        new DeudaConsultaDialog(owner, false, -1, amount, debt);
    }

    private void onDispatchRouteToggled(ItemEvent ie) {
        // Same revert rule; as the checkbox is hidden, only selectDispatchRoute could turn it on.
        if (dispatchRoute == null) {
            dispatchRouteCheck.setSelected(false);
        }
    }

    private void onBranchToggled(ItemEvent ie) {
        // Same revert rule, guarding branch.id in runQuery.
        if (branch == null) {
            branchCheck.setSelected(false);
        }
    }

    private void selectBranch(ActionEvent ae) {
        SeleccionSucursalDialog bpd
                = new SeleccionSucursalDialog(this, true);
        // obtenerSucursal is called once to test for a pick and again to read it; a null result
        // keeps the previous branch.
        if (bpd.obtenerSucursal() == null) {
            return;
        }
        branch = (Sucursal) bpd.obtenerSucursal();
        branchField.setText(branch.nombre);
        branchCheck.setSelected(true);
    }

    private void selectDispatchRoute(ActionEvent ae) {
        RutaDespachoDialog rp = new RutaDespachoDialog(this, true);
        if (rp.getResult() == null) {
            return;
        }
        dispatchRoute = (facturacion.ent.DispatchRoute) rp.getResult();
        dispatchRouteField.setText(dispatchRoute.name);
        dispatchRouteCheck.setSelected(true);
        updateButtonStates();
    }

    private void onInsuranceToggled(ItemEvent ie) {
        // Same revert rule, guarding insurance.id in runQuery.
        if (insurance == null) {
            insuranceCheck.setSelected(false);
        }
    }

    private void selectInsurance(ActionEvent ae) {
        InsuranceSelectDialog ap = new InsuranceSelectDialog(this, true);
        // getSelectedEntity needs no cast here; a null result keeps the previous insurance.
        if (ap.getSelectedEntity() == null) {
            return;
        }
        insurance = ap.getSelectedEntity();
        insuranceField.setText(insurance.name);
        insuranceCheck.setSelected(true);
    }

    // <editor-fold defaultstate="collapsed" desc="netbeans generated code">//GEN-BEGIN:variables
    private JButton insuranceButton;
    private JButton matchAmountButton;
    private JButton clientButton;
    private JButton queryButton;
    private JButton periodButton;
    private JButton exportButton;
    /**
     * Holds the three balance filter radios so that selecting one clears the others.
     */
    private ButtonGroup overdueGroup;
    private JButton dispatchRouteButton;
    private JButton branchButton;
    private JButton sellerButton;
    private JComboBox orderCombo;
    private JCheckBox insuranceCheck;
    private JCheckBox clientCheck;
    private JCheckBox includeReceiptsCheck;
    private JCheckBox showExtraInfoCheck;
    private JCheckBox periodCheck;
    private JCheckBox dispatchRouteCheck;
    private JCheckBox branchCheck;
    private JCheckBox sellerCheck;
    private JLabel matchHintLabel;
    private JLabel orderLabel;
    private JPanel mainPanel;
    private JPanel accountPanel;
    private JPanel optionsPanel;
    private JPanel totalsPanel;
    private JPanel buttonPanel;
    private JPanel matchPanel;
    private JScrollPane totalsScroll;
    private JRadioButton pendingOnlyRadio;
    private JRadioButton overdueOnlyRadio;
    private JRadioButton noFilterRadio;
    private JScrollPane accountScroll;
    /**
     * Filled by runQuery; its selection drives Calzar Monto, the amount matching and the
     * double-click detail.
     */
    private JTable accountTable;
    private JTable totalsTable;
    private JTextField insuranceField;
    private JTextField clientField;
    private JTextField periodField;
    private JTextField dispatchRouteField;
    private JTextField branchField;
    private JTextField sellerField;
    // End of variables declaration//GEN-END:variables
// </editor-fold>
}
