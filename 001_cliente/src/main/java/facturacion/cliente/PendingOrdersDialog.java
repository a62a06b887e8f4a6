/*
 * Lists pending work orders, optionally for one client and in one of two sort orders, shows the
 * returned report with its totals, and lets the user open an order by double-click, export the
 * report, or invoice the selected orders. The client filter follows a choose-then-tick rule, so
 * its checkbox cannot stay ticked while no client is stored. query keeps the Informe returned by
 * AppContext.ReportService in report, which then supplies the order ids for opening and invoicing.
 * refreshButtons recomputes button state after each query and, through OrderSelectionListener2,
 * after each settled selection change.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentTypes;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * User interface for the client pending work orders listing and invoicing.
 */
public class PendingOrdersDialog extends JDialog implements ActionListener,
                                                        ItemListener,
                                                        MouseListener
{
    /**
     * Client from ClientSelectDialog, null until one is chosen. While it is null the client
     * checkbox is forced off.
     */
    private Client client;
    /**
     * Last successful query result, null until the first success, and left unchanged when a later
     * query fails.
     */
    private Informe report;
    private JButton clientButton;
    private JButton queryButton;
    private JButton invoiceButton;
    private JButton exportButton;
    private ButtonGroup buttonGroup;
    /**
     * Its selected index, 0 for the first entry and 1 for the second as set in initComponents, is
     * sent as the sort argument of the query.
     */
    private JComboBox sortCombo;
    private JCheckBox clientCheck;
    private JLabel sortLabel;
    private JLabel hintLabel;
    private JPanel mainPanel;
    private JPanel ordersPanel;
    private JPanel buttonsPanel;
    private JPanel optionsPanel;
    private JPanel filterPanel;
    private JPanel invoicePanel;
    private JScrollPane totalsScroll;
    private JScrollPane ordersScroll;
    private JTable ordersTable;
    private JTable totalsTable;
    private JTextField clientField;
    
    /** Creates new form PendingOrdersDialog */
    public PendingOrdersDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The selection listener is added after initComponents has built ordersTable and before
        // the first refreshButtons.
        this.ordersTable.getSelectionModel().
                addListSelectionListener(new OrderSelectionListener2(this));
        refreshButtons();
        UtilI.showWindow(this);
    }
    
    /**
     * Package-private so that OrderSelectionListener2 can call it. Export needs a report, and
     * invoicing needs a selected row. The permission check runs last, so it overrides the
     * selection test.
     */
    final void refreshButtons() {
        exportButton.setEnabled(report != null);
        invoiceButton.setEnabled(ordersTable.getSelectedRow() != -1);
        // invoicing requires one of the two permissions
        if (!Permiso.ok(100) &&
            !Permiso.ok(101)) {
            invoiceButton.setEnabled(false);
        }
    }

    /**
     * The top area holds the filter and button controls placed absolutely at the left and the
     * totals at the right. The orders table sits below, with a right-aligned invoice strip under
     * it.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        this.buttonGroup = new ButtonGroup();
        this.mainPanel = new JPanel();
        this.optionsPanel = new JPanel();
        this.filterPanel = new JPanel();
        this.clientField = new JTextField();
        this.clientButton = new JButton();
        this.clientCheck = new JCheckBox();
        this.buttonsPanel = new JPanel();
        this.queryButton = new JButton();
        this.exportButton = new JButton();
        this.sortLabel = new JLabel();
        this.sortCombo = new JComboBox<String>();
        this.totalsScroll = new JScrollPane();
        this.totalsTable = new JTable();
        this.ordersPanel = new JPanel();
        this.ordersScroll = new JScrollPane();
        this.ordersTable = new JTable();
        this.invoicePanel = new JPanel();
        this.hintLabel = new JLabel();
        this.invoiceButton = new JButton();

        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setTitle("Órdenes de Trabajo Pendientes");
        this.mainPanel.setPreferredSize(new Dimension(766, 521));
        this.mainPanel.setLayout(new BorderLayout());

        this.optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.optionsPanel.setAlignmentX(0.0F);
        this.optionsPanel.setAlignmentY(0.0F);
        this.optionsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 150));
        this.optionsPanel.setMinimumSize(new Dimension(738, 155));
        this.optionsPanel.setPreferredSize(new Dimension(738, 140));
        this.optionsPanel.setLayout(new BorderLayout());

        this.filterPanel.setLayout(new AbsoluteLayout());

        this.clientField.setEditable(false);
        this.filterPanel.add(this.clientField, new AbsoluteConstraints(135, 36, 279, -1));

        this.clientButton.setText("...");
        this.clientButton.addActionListener(this);

        this.filterPanel.add(this.clientButton, new AbsoluteConstraints(414, 36, -1, -1));

        this.clientCheck.setText("Cliente");
        this.clientCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.clientCheck.setMargin(new Insets(0, 0, 0, 0));
        this.clientCheck.addItemListener(this);

        this.filterPanel.add(this.clientCheck, new AbsoluteConstraints(18, 36, -1, -1));

        this.buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        this.queryButton.setText("Consultar");
        this.queryButton.addActionListener(this);

        this.buttonsPanel.add(this.queryButton);

        this.exportButton.setText("Exportar");
        this.exportButton.addActionListener(this);

        this.buttonsPanel.add(this.exportButton);

        // Query and export sit in their own left-aligned flow panel, placed at x 0, y 81, 351 wide
        // and 27 high.
        this.filterPanel.add(this.buttonsPanel, new AbsoluteConstraints(0, 81, 351, 27));

        this.sortLabel.setText("Ordenamiento");
        this.filterPanel.add(this.sortLabel, new AbsoluteConstraints(36, 9, -1, -1));

        // Entry order matters: query sends the selected index, so inserting or reordering entries
        // changes the sort sent to the report service.
        this.sortCombo.setModel(new DefaultComboBoxModel<String>(new String[]{"Orden de Trabajo", "Cliente->Orden de Trabajo"}));
        this.filterPanel.add(this.sortCombo, new AbsoluteConstraints(135, 9, 189, -1));

        this.optionsPanel.add(this.filterPanel, BorderLayout.WEST);

        this.totalsScroll.setPreferredSize(new Dimension(250, 402));
        this.totalsTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        this.totalsScroll.setViewportView(this.totalsTable);

        this.optionsPanel.add(this.totalsScroll, BorderLayout.EAST);

        this.mainPanel.add(this.optionsPanel, BorderLayout.NORTH);

        this.ordersPanel.setBorder(BorderFactory.createTitledBorder(null, "Órdenes de Trabajo", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.ordersPanel.setAlignmentX(0.0F);
        this.ordersPanel.setAlignmentY(0.0F);
        this.ordersPanel.setLayout(new BorderLayout());

        this.ordersTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        this.ordersTable.addMouseListener(this);
        this.ordersScroll.setViewportView(this.ordersTable);

        this.ordersPanel.add(this.ordersScroll, BorderLayout.CENTER);

        this.invoicePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        this.hintLabel.setText("Puede seleccionar O.T.(s) y apretar Facturar:    ");
        this.invoicePanel.add(this.hintLabel);

        this.invoiceButton.setText("Facturar...");
        this.invoiceButton.addActionListener(this);

        this.invoicePanel.add(this.invoiceButton);

        this.ordersPanel.add(this.invoicePanel, BorderLayout.SOUTH);

        this.mainPanel.add(this.ordersPanel, BorderLayout.CENTER);

        this.getContentPane().add(this.mainPanel, BorderLayout.CENTER);

        this.pack();
    }//GEN-END:initComponents

    /**
     * Dispatches on the identity of the event source; any other source is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == clientButton) {
            chooseClient(ev);
        }
        else if (ev.getSource() == queryButton) {
            query(ev);
        }
        else if (ev.getSource() == exportButton) {
            exportReport(ev);
        }
        else if (ev.getSource() == invoiceButton) {
            invoiceSelected(ev);
        }
    }

    /**
     * Only the client checkbox is registered here, so only its changes are handled.
     */
    @Override
    public void itemStateChanged(ItemEvent ev) {
        if (ev.getSource() == clientCheck) {
            onClientToggled(ev);
        }
    }

    @Override
    public void mouseClicked(MouseEvent ev) {
        if (ev.getSource() == ordersTable) {
            openSelectedOrder(ev);
        }
    }

    @Override
    public void mouseEntered(MouseEvent ev) {}
    @Override
    public void mouseExited(MouseEvent ev) {}
    @Override
    public void mousePressed(MouseEvent ev) {}
    @Override
    public void mouseReleased(MouseEvent ev) {}

    /**
     * Reverts a tick when no client is stored, so query can read this.client.id whenever the box
     * is ticked.
     */
    private void onClientToggled(ItemEvent ev) {
        if (client == null) {
            clientCheck.setSelected(false);
        }
    }

    /**
     * Double-click only. The view row index is taken as the report row, and column 1 is read as an
     * Integer order id.
     */
    private void openSelectedOrder(MouseEvent ev) {
        if (ev.getClickCount() != 2) return;
        int row = ordersTable.getSelectedRow();
        if (row == -1) return;
        int id = (Integer) report.get(row, 1);
        new WorkOrderDialog4(this, false, id);
    }

    /**
     * A failure goes to an error dialog. The button stays disabled until a report exists.
     */
    private void exportReport(ActionEvent ev) {
        try {
            report.exportar(this, "Informe_ListadoOTPend.html");
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * An unticked client box sends -1, and the last argument is always null. The local client
     * shadows the field. On failure the method returns before touching the tables, so they and
     * report still match the last success.
     */
    private void query(ActionEvent ev) {
        int client = -1;
        if (clientCheck.isSelected()) client = this.client.id;
        try {
            report = AppContext.ReportService.listPendingWorkOrders(AppContext.Session, 
                    sortCombo.getSelectedIndex(), client, null);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Eight column widths for the order table and two for the totals table, passed to
        // UtilI.fillTable.
        int[] widths = {10, 9, 30, 11, 10, 10, 10, 10};
        UtilI.fillTable(ordersTable, widths, report);
        // scroll to the last rows
        ordersScroll.getViewport().setViewPosition(new Point(0, 1000000));
        int[] widths2 = {60, 40};
        UtilI.fillTable(totalsTable, widths2, report.getInfTotales());
        // Enables export now that report is set and re-evaluates the invoice button against the
        // refilled table.
        refreshButtons();
    }

    /**
     * A null result keeps the old client. The client is stored before the box is ticked so that
     * onClientToggled keeps the tick.
     */
    private void chooseClient(ActionEvent ev) {
        ClientSelectDialog cd = new ClientSelectDialog(this, true);
        if (cd.getResult() == null) return;
        client = (Client) cd.getResult();
        clientField.setText(client.name);
        clientCheck.setSelected(true);
    }

    /**
     * Collects the order id of each selected row by reading column 1 through report.getLong, in
     * the order UtilI.getSelectedRows returns the rows, then opens the invoice dialog with them.
     * For example, with rows 0 and 3 selected, ids holds report.getLong(0, 1) then
     * report.getLong(3, 1). The button that leads here is enabled only while a row is selected.
     */
    private void invoiceSelected(ActionEvent ev) {
        int[] rows = UtilI.getSelectedRows(ordersTable);
        Vector<Long> ids = new Vector<>();
        for (int i = 0; i < rows.length; i++) {
            ids.add(report.getLong(rows[i], 1));
        }
        new InvoiceDialog3(this, false, DocumentTypes.fromWorkOrders, ids);
    }
}
