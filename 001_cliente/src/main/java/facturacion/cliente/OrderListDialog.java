/*
 * Lets the user list work orders filtered by an optional client, period and state, show the
 * returned report with its totals, open an order by double-click, and export the report. Each
 * filter has a chooser button that stores the choice in a field (client, period or stateIndex),
 * shows it in a read-only text field and ticks its checkbox, and a checkbox cannot stay ticked
 * while its stored choice is empty. query reads only the ticked filters, asks
 * AppContext.ReportService for an Informe, keeps it in report and fills both tables from it.
 * report then backs the export and the double-click lookup, so export is enabled only once a query
 * has succeeded.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.WorkOrder2;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * User interface for the client work order list dialog.
 */
public class OrderListDialog extends JDialog implements ActionListener,
                                                        ItemListener,
                                                        MouseListener
{
    /**
     * Client picked through ClientSelectDialog. It is null until one is chosen, and while it is
     * null the client checkbox is forced off, so query can read its id whenever the box is ticked.
     */
    private Client client;
    /**
     * Period returned by VObtPeriodo, null until one is chosen. It is also handed back to that
     * dialog as its starting value.
     */
    private Periodo period;
    /**
     * Index into WorkOrder2.stateNames chosen in EstadoSelectDialog. The value -1 means nothing is
     * chosen yet, and it keeps the state checkbox from staying ticked.
     */
    private int stateIndex = -1;
    /**
     * Result of the last successful query, null before any. A later query that fails leaves it
     * unchanged, so the table rows and this report stay in step.
     */
    private Informe report;
    private JButton clientButton;
    private JButton queryButton;
    private JButton periodButton;
    private JButton stateButton;
    private JButton exportButton;
    private ButtonGroup buttonGroup;
    private JCheckBox clientCheck;
    private JCheckBox stateCheck;
    private JCheckBox periodCheck;
    private JPanel mainPanel;
    private JPanel ordersPanel;
    private JPanel optionsPanel;
    private JPanel filterPanel;
    private JScrollPane totalsScroll;
    private JScrollPane ordersScroll;
    private JTable ordersTable;
    private JTable totalsTable;
    private JTextField clientField;
    private JTextField stateField;
    private JTextField periodField;
    
    /** Creates new form OrderListDialog */
    public OrderListDialog(JFrame parent, boolean modal) {
        // The constructor shows no window itself; UtilI.showWindow runs last, after every
        // component exists.
        super(parent, modal);
        // initComponents must run before refreshButtons, which reads exportButton.
        initComponents();
        refreshButtons();
        UtilI.showWindow(this);
    }

    /**
     * Enables export only once report holds a query result. query calls this again after each
     * success.
     */
    private void refreshButtons() {
        exportButton.setEnabled(report != null);
    }
    
    /**
     * Builds an options panel on top, with the filter controls placed absolutely at the left and
     * the totals table at the right, and lets the orders table fill the rest. This dialog is
     * registered as listener on every button, every checkbox and the orders table, so all events
     * arrive through the three dispatch methods below.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        this.buttonGroup = new ButtonGroup();
        this.mainPanel = new JPanel();
        this.optionsPanel = new JPanel();
        this.filterPanel = new JPanel();
        this.exportButton = new JButton();
        this.queryButton = new JButton();
        this.clientField = new JTextField();
        this.clientButton = new JButton();
        this.periodButton = new JButton();
        this.periodField = new JTextField();
        this.clientCheck = new JCheckBox();
        this.stateCheck = new JCheckBox();
        this.periodCheck = new JCheckBox();
        this.stateField = new JTextField();
        this.stateButton = new JButton();
        this.totalsScroll = new JScrollPane();
        this.totalsTable = new JTable();
        this.ordersPanel = new JPanel();
        this.ordersScroll = new JScrollPane();
        this.ordersTable = new JTable();

        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setTitle("Listado de Órdenes de Trabajo");
        this.mainPanel.setPreferredSize(new Dimension(766, 521));
        this.mainPanel.setLayout(new BorderLayout());

        this.optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.optionsPanel.setAlignmentX(0.0F);
        this.optionsPanel.setAlignmentY(0.0F);
        this.optionsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 150));
        this.optionsPanel.setMinimumSize(new Dimension(738, 155));
        this.optionsPanel.setPreferredSize(new Dimension(738, 159));
        this.optionsPanel.setLayout(new BorderLayout());

        this.filterPanel.setLayout(new AbsoluteLayout());

        this.exportButton.setText("Exportar");
        this.exportButton.addActionListener(this);

        // In AbsoluteConstraints the values are x, y, width and height, and -1 keeps the
        // component's preferred size.
        this.filterPanel.add(this.exportButton, new AbsoluteConstraints(99, 99, -1, -1));

        this.queryButton.setText("Consultar");
        this.queryButton.addActionListener(this);

        this.filterPanel.add(this.queryButton, new AbsoluteConstraints(9, 99, -1, -1));

        // The three text fields are read-only and change only through the chooser buttons.
        this.clientField.setEditable(false);
        this.filterPanel.add(this.clientField, new AbsoluteConstraints(135, 9, 279, -1));

        this.clientButton.setText("...");
        this.clientButton.addActionListener(this);

        this.filterPanel.add(this.clientButton, new AbsoluteConstraints(414, 9, -1, -1));

        this.periodButton.setText("...");
        this.periodButton.addActionListener(this);

        this.filterPanel.add(this.periodButton, new AbsoluteConstraints(297, 36, -1, -1));

        this.periodField.setEditable(false);
        this.filterPanel.add(this.periodField, new AbsoluteConstraints(135, 36, 162, -1));

        this.stateCheck.setText("Estado");
        this.stateCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.stateCheck.setMargin(new Insets(0, 0, 0, 0));
        this.stateCheck.addItemListener(this);

        this.filterPanel.add(this.stateCheck, new AbsoluteConstraints(18, 63, -1, -1));

        this.clientCheck.setText("Cliente");
        this.clientCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.clientCheck.setMargin(new Insets(0, 0, 0, 0));
        this.clientCheck.addItemListener(this);

        this.filterPanel.add(this.clientCheck, new AbsoluteConstraints(18, 9, -1, -1));

        this.periodCheck.setText("Período");
        this.periodCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.periodCheck.setMargin(new Insets(0, 0, 0, 0));
        this.periodCheck.addItemListener(this);

        this.filterPanel.add(this.periodCheck, new AbsoluteConstraints(18, 36, -1, -1));

        this.stateField.setEditable(false);
        this.filterPanel.add(this.stateField, new AbsoluteConstraints(135, 63, 162, -1));

        this.stateButton.setText("...");
        this.stateButton.addActionListener(this);

        this.filterPanel.add(this.stateButton, new AbsoluteConstraints(297, 63, -1, -1));

        this.optionsPanel.add(this.filterPanel, BorderLayout.WEST);

        this.totalsScroll.setPreferredSize(new Dimension(250, 402));
        // Both tables start with an empty model; UtilI.fillTable replaces their contents from the
        // report on each query.
        this.totalsTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {

        }));
        this.totalsScroll.setViewportView(this.totalsTable);

        this.optionsPanel.add(this.totalsScroll, BorderLayout.EAST);

        this.mainPanel.add(this.optionsPanel, BorderLayout.NORTH);

        this.ordersPanel.setBorder(BorderFactory.createTitledBorder(null, "Órdenes de Trabajo", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.ordersPanel.setAlignmentX(0.0F);
        this.ordersPanel.setAlignmentY(0.0F);
        this.ordersPanel.setLayout(new BorderLayout());

        this.ordersTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {

        }));
        this.ordersTable.addMouseListener(this);
        this.ordersScroll.setViewportView(this.ordersTable);

        this.ordersPanel.add(this.ordersScroll, BorderLayout.CENTER);

        this.mainPanel.add(this.ordersPanel, BorderLayout.CENTER);

        this.getContentPane().add(this.mainPanel, BorderLayout.CENTER);

        this.pack();
    }//GEN-END:initComponents

    /**
     * Dispatches on the identity of the event source, one handler per button; any other source is
     * ignored.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == exportButton) {
            exportReport(ev);
        }
        else if (ev.getSource() == queryButton) {
            query(ev);
        }
        else if (ev.getSource() == clientButton) {
            chooseClient(ev);
        }
        else if (ev.getSource() == periodButton) {
            choosePeriod(ev);
        }
        else if (ev.getSource() == stateButton) {
            chooseState(ev);
        }
    }

    /**
     * Every checkbox change comes here, whether it is a user click or a chooser calling
     * setSelected.
     */
    @Override
    public void itemStateChanged(ItemEvent ev) {
        if (ev.getSource() == stateCheck) {
            onStateToggled(ev);
        }
        else if (ev.getSource() == clientCheck) {
            onClientToggled(ev);
        }
        else if (ev.getSource() == periodCheck) {
            onPeriodToggled(ev);
        }
    }

    /**
     * Only the orders table is registered for mouse events; the handler itself filters for
     * double-clicks.
     */
    @Override
    public void mouseClicked(MouseEvent ev) {
        if (ev.getSource() == ordersTable) {
            openSelectedOrder(ev);
        }
    }

    /**
     * The remaining MouseListener callbacks are required by the interface and do nothing.
     */
    @Override
    public void mouseEntered(MouseEvent ev) {}
    @Override
    public void mouseExited(MouseEvent ev) {}
    @Override
    public void mousePressed(MouseEvent ev) {}
    @Override
    public void mouseReleased(MouseEvent ev) {}

    /**
     * Opens the state chooser and reads its selected index right after construction. A result of
     * -1 is taken as no choice and leaves the current filter as it was.
     */
    private void chooseState(ActionEvent ev) {
        EstadoSelectDialog ed = new EstadoSelectDialog(this, true);
        if (ed.getSelectedIndex() == -1) return;
        stateIndex = ed.getSelectedIndex();
        stateField.setText(WorkOrder2.stateNames[stateIndex]);
        // stateIndex is set before the box is ticked because setSelected fires onStateToggled,
        // which would untick the box while stateIndex is still -1.
        stateCheck.setSelected(true);
    }

    /**
     * Reverts a tick while no state is chosen, so a ticked box always comes with a valid
     * stateIndex. Unticking is allowed and keeps stateIndex for later reuse.
     */
    private void onStateToggled(ItemEvent ev) {
        if (stateIndex == -1) {
            stateCheck.setSelected(false);
        }
    }

    /**
     * Same guard for the period: a tick without a stored period is undone at once.
     */
    private void onPeriodToggled(ItemEvent ev) {
        if (period == null) {
            periodCheck.setSelected(false);
        }
    }

    /**
     * Same guard for the client, which is what lets query read this.client.id without a null
     * check.
     */
    private void onClientToggled(ItemEvent ev) {
        if (client == null) {
            clientCheck.setSelected(false);
        }
    }

    /**
     * Acts only on a double-click with a selected row. The view row index is used directly as the
     * report row, and column 1 is read as an Integer order id. For example, double-clicking the
     * third row opens the order whose id is report.get(2, 1).
     */
    private void openSelectedOrder(MouseEvent ev) {
        if (ev.getClickCount() != 2) return;
        int row = ordersTable.getSelectedRow();
        if (row == -1) return;
        int id = (Integer) report.get(row, 1);
        new WorkOrderDialog4(this, false, id);
    }

    /**
     * Writes the current report under a fixed file name, and any failure is shown in an error
     * dialog instead of propagating. The button is disabled until report is set.
     */
    private void exportReport(ActionEvent ev) {
        try {
            report.exportar(this, "Informe_ListadoOT.html");
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Passes the current period as the dialog's starting value. A null result is taken as cancel
     * and keeps the old period.
     */
    private void choosePeriod(ActionEvent ev) {
        VObtPeriodo pd = new VObtPeriodo(this, null, period);
        if (pd.get() == null) return;
        period = pd.get();
        // The field shows the Periodo's string form; the period is stored before the box is ticked
        // so the toggle guard keeps the tick.
        periodField.setText(""+period);
        periodCheck.setSelected(true);
    }

    /**
     * Builds the filter arguments only from ticked boxes; -1 for client and state and null for the
     * period are sent when a box is clear. The local client shadows the field, hence this.client.
     * On failure the error is shown and the method returns, so the tables and report keep their
     * previous content.
     */
    private void query(ActionEvent ev) {
        int client = -1;
        Periodo dr = null;
        int state = -1;
        if (clientCheck.isSelected()) client = this.client.id;
        if (periodCheck.isSelected()) dr = period;
        if (stateCheck.isSelected()) state = stateIndex;
        try {
            report = AppContext.ReportService.listWorkOrders(AppContext.Session, 0, client, dr, state);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // One width per column, eight for the order listing and two for the totals, as handed to
        // UtilI.fillTable.
        int[] widths = {10, 9, 30, 11, 10, 10, 10, 10};
        UtilI.fillTable(ordersTable, widths, report);
        // scroll to the last rows
        ordersScroll.getViewport().setViewPosition(new Point(0, 1000000));
        int[] widths2 = {60, 40};
        UtilI.fillTable(totalsTable, widths2, report.getInfTotales());
        // Enables export now that report is set.
        refreshButtons();
    }

    /**
     * A null result keeps the old client. The client is stored before the box is ticked so that
     * onClientToggled leaves the tick in place.
     */
    private void chooseClient(ActionEvent ev) {
        ClientSelectDialog cd = new ClientSelectDialog(this, true);
        if (cd.getResult() == null) return;
        client = (Client) cd.getResult();
        clientField.setText(client.name);
        clientCheck.setSelected(true);
    }
}
