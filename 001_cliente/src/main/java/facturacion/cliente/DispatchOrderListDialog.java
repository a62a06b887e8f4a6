/*
 * A Swing dialog for listing dispatch orders. The user picks optional filters (client, issue
 * period, user, status, dispatch type) and an ordering, then runs a query through the report
 * service. The query fills the orders table and the totals table from a single result object,
 * which is kept in `orders`. That same object enables the export button and maps a table row to an
 * order id through its column 2. Selection changes reach `loadSelectedOrder`, which fetches the
 * chosen order and rebuilds the details table. Without permission 636, the user filter is fixed to
 * the session user.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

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
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentLine;
import facturacion.ent.Order;
import facturacion.ent.OrderStatus;
import reutil.VObtCualquierCosa;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Usuario2;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Diálogo de listado de órdenes de despacho con filtros, totales y detalle de la orden seleccionada.
 */
public class DispatchOrderListDialog extends JDialog implements ActionListener, ItemListener,
KeyListener, MouseListener {

    /**
     * Only `chooseClient` sets this, so it stays null until a client is chosen; `onClientToggled`
     * uses that null to keep the client check off.
     */
    private Client client;
    private Periodo period;
    private Usuario2 user;

    /**
     * Index of the chosen dispatch type in the list shown by `chooseDispatchType`, or -1 when none
     * has been chosen; `status` works the same way with `OrderStatus.NAMES`.
     */
    private int dispatchType = -1;
    private int status = -1;
    /**
     * Result of the last successful query, null until the first one. Its rows line up with the
     * rows of `ordersTable`, and its column 2 holds the order id.
     */
    private Informe orders;
    /**
     * The order shown in the details panel; `loadSelectedOrder` compares ids against it so that
     * the same order is not fetched twice.
     */
    private Order selectedOrder;

    private JButton clientButton;
    private JButton queryButton;
    private JButton periodButton;
    private JButton statusButton;
    private JButton exportButton;
    private JButton dispatchTypeButton;
    private JButton userButton;
    private JComboBox orderingCombo;
    private JCheckBox clientCheck;
    private JCheckBox statusCheck;
    private JCheckBox periodCheck;
    private JCheckBox dispatchTypeCheck;
    private JCheckBox userCheck;
    private JLabel orderingLabel;
    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JPanel ordersPanel;
    private JPanel filterPanel;
    private JPanel buttonPanel;
    private JPanel detailsPanel;
    private JScrollPane totalsScroll;
    private JScrollPane detailsScroll;
    private JScrollPane ordersScroll;
    private JTable detailsTable;
    private JTable ordersTable;
    private JTable totalsTable;
    private JTextField clientField;
    private JTextField statusField;
    private JTextField periodField;
    private JTextField dispatchTypeField;
    private JTextField userField;

    public DispatchOrderListDialog(JFrame owner, boolean modal){
        super(owner, modal);
        initialize();
    }

    private void initialize(){
        buildUi();
        // The listener can only be attached after `buildUi`, because that is where `ordersTable`
        // is created.
        ordersTable.getSelectionModel().addListSelectionListener(new DispatchOrderSelectionListener(this));
        // `orders` is still null here, so export starts out disabled.
        updateExportButton();

        // Sin este permiso el listado queda fijo al usuario de la sesión
        if(!Permiso.ok(636)){

            // The user filter is pinned to the session user: the check is set and disabled, so it
            // cannot be cleared, and the user button is disabled, so this user cannot be
            // replaced.
            user=new Usuario2();
            user.nick=AppContext.Session.nick;

            // If the session user's name cannot be looked up, the dialog is disposed and `return`
            // skips `showWindow`, so it is never shown.
            try {
                user.nombre=AppContext.AuthService.getNombrePorId(
                        AppContext.Session,user.nick);

            } catch(Exception ex){
                UtilI.showError(this, ex);
                dispose();
                return;
            }

            // `user` is already set before `setSelected(true)` fires `onUserToggled`, so that
            // handler leaves the check on.
            userField.setText(user.nombre);
            userCheck.setSelected(true);
            userCheck.setEnabled(false);
            userButton.setEnabled(false);

        }

        // Reached only when the permission is held or the name lookup succeeded.
        UtilI.showWindow(this);
    }

    /**
     * Depends only on whether a query result exists, not on the selection. It is called after
     * building, after each query, on selection changes and on key release.
     */
    final void updateExportButton(){
        exportButton.setEnabled(orders != null);
    }

    /**
     * Called by `DispatchOrderSelectionListener` once a selection settles. It reads the order id
     * from the result row that matches the selected table row.
     */
    final void loadSelectedOrder(){
        int row = ordersTable.getSelectedRow();
        // With no result or no selected row, the cached order is cleared and the details table is
        // refilled with headers only.
        if(orders == null || row < 0){
            selectedOrder = null;
            refreshDetails();
            return;
        }

        int id = orders.getInt(row, 2);
        // Selection events for the order already shown return early, without a service call or a
        // rebuild.
        if(selectedOrder != null && selectedOrder.id == id) return;

        try {
            selectedOrder = AppContext.CatalogService.findOrder(AppContext.Session, id);
        } catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }

        refreshDetails();
    }

    /**
     * Builds a new four-column report each time and fills `detailsTable` from it. The table is
     * empty when no order is selected.
     */
    private void refreshDetails(){

        String[] cols = {"No.", "Código", "Cantidad", "Descripción"};
        // One width per column; 5 + 13 + 10 + 72 adds up to 100.
        int[] widths = {5, 13, 10, 72};

        Informe details = new Informe(cols);
        // Column index 2 is "Cantidad", which is right-aligned and formatted as a number.
        details.setAlignCol(2, reutil.Util.DERECHA);
        details.formatearCifras(new int[]{2});

        if(selectedOrder == null){
            UtilI.fillTable(detailsTable, widths, details);
            return;
        }

        Vector lines = new Vector();
        // Only orders with mode 0 list their lines. Any other mode leaves `lines` empty, so the
        // table gets headers and no rows.
        if(selectedOrder.mode == 0){
            lines = selectedOrder.getLines();
        }

        Object[][] rows = new Object[lines.size()][4];
        for(int i = 0; i < lines.size(); i++){
            // Rows are numbered from 1.
            rows[i][0] = i + 1;
            DocumentLine line = (DocumentLine)lines.get(i);

            String code = line.code;
            String desc = line.description;

            try {
                // A line with `productId` 0 keeps the code and description stored on it. Any other
                // line has both looked up from the catalog, which costs two service calls per
                // line.
                if(line.productId != 0){
                    code = AppContext.CatalogService.getProductCode(AppContext.Session, line.productId);
                    desc = AppContext.CatalogService.getProductDescription(AppContext.Session, line.productId);
                }
            } catch(Exception ex){
                UtilI.showError(this, ex);
                return;
            }

            rows[i][1] = code;
            rows[i][2] = line.quantity;
            rows[i][3] = desc;
        }

        details.setDatos(rows);
        UtilI.fillTable(detailsTable, widths, details);
    }

    /**
     * Creates every component first and then lays them out. Options and totals go at the top,
     * orders in the center and details at the bottom. Inside the options, the filters sit on the
     * left and the totals table on the right. The filter rows use absolute positions: ordering at
     * y 9, period at 36, client at 63, user at 90, status at 117 and dispatch type at 144, with
     * the buttons at 180.
     */
    private void buildUi(){

        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        filterPanel = new JPanel();
        clientButton = new JButton();
        clientField = new JTextField();
        periodButton = new JButton();
        periodField = new JTextField();
        orderingCombo = new JComboBox();
        orderingLabel = new JLabel();
        clientCheck = new JCheckBox();
        periodCheck = new JCheckBox();
        statusField = new JTextField();
        statusButton = new JButton();
        statusCheck = new JCheckBox();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        dispatchTypeCheck = new JCheckBox();
        dispatchTypeField = new JTextField();
        dispatchTypeButton = new JButton();
        userCheck = new JCheckBox();
        userField = new JTextField();
        userButton = new JButton();
        ordersPanel = new JPanel();
        ordersScroll = new JScrollPane();
        ordersTable = new JTable();
        detailsPanel = new JPanel();
        detailsScroll = new JScrollPane();
        detailsTable = new JTable();

        // Closing the window disposes of the dialog rather than hiding it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Órdenes de Despacho");

        mainPanel.setPreferredSize(new Dimension(
                770, 510));

        mainPanel.setLayout(new BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(
                null,
                "Opciones y Totales",
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));

        optionsPanel.setPreferredSize(new Dimension(
                484, 236));

        optionsPanel.setLayout(new BorderLayout());

        totalsScroll.setPreferredSize(new Dimension(
                235, 402));

        totalsTable.setModel(new DefaultTableModel(
                new Object[][]{},
                new String[0]));

        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, BorderLayout.EAST);

        filterPanel.setLayout(new AbsoluteLayout());

        clientButton.setText("...");
        clientButton.addActionListener(this);

        filterPanel.add(clientButton,
                new AbsoluteConstraints(
                        423, 63,
                        -1, -1));

        // The filter text fields are read-only; their values come only from the "..." selection
        // dialogs.
        clientField.setEditable(false);

        filterPanel.add(clientField,
                new AbsoluteConstraints(
                        135, 63,
                        288, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);

        filterPanel.add(periodButton,
                new AbsoluteConstraints(
                        306, 36,
                        -1, -1));

        periodField.setEditable(false);

        filterPanel.add(periodField,
                new AbsoluteConstraints(
                        135, 36,
                        171, -1));

        // The selected index is passed as the ordering argument of the query: 0 for number, 1 for
        // user then number, 2 for client then number.
        orderingCombo.setModel(new DefaultComboBoxModel(
                new String[]{
                        "Número",
                        "Usuario->Número",
                        "Cliente->Número"
                }));

        filterPanel.add(orderingCombo,
                new AbsoluteConstraints(
                        135, 9,
                        171, -1));

        orderingLabel.setText("Ordenamiento");

        filterPanel.add(orderingLabel,
                new AbsoluteConstraints(
                        27, 9,
                        -1, -1));

        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);

        filterPanel.add(clientCheck,
                new AbsoluteConstraints(
                        9, 63,
                        -1, -1));

        periodCheck.setText("Período Emisión");
        periodCheck.addItemListener(this);

        filterPanel.add(periodCheck,
                new AbsoluteConstraints(
                        9, 36,
                        -1, -1));

        statusField.setEditable(false);

        filterPanel.add(statusField,
                new AbsoluteConstraints(
                        135, 117,
                        171, -1));

        statusButton.setText("...");
        statusButton.addActionListener(this);

        filterPanel.add(statusButton,
                new AbsoluteConstraints(
                        306, 117,
                        -1, -1));

        statusCheck.setText("Estado");
        statusCheck.addItemListener(this);

        filterPanel.add(statusCheck,
                new AbsoluteConstraints(
                        9, 117,
                        -1, -1));

        // An alignment of 0 is `FlowLayout.LEFT`, with a horizontal gap of 5 and a vertical gap of
        // 1.
        buttonPanel.setLayout(new FlowLayout(
                0, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);

        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);

        buttonPanel.add(exportButton);

        filterPanel.add(buttonPanel,
                new AbsoluteConstraints(
                        0, 180,
                        261, 27));

        dispatchTypeCheck.setText("Tipo Despacho");
        dispatchTypeCheck.addItemListener(this);

        filterPanel.add(dispatchTypeCheck,
                new AbsoluteConstraints(
                        9, 144,
                        -1, -1));

        dispatchTypeField.setEditable(false);

        filterPanel.add(dispatchTypeField,
                new AbsoluteConstraints(
                        135, 144,
                        171, -1));

        dispatchTypeButton.setText("...");
        dispatchTypeButton.addActionListener(this);

        filterPanel.add(dispatchTypeButton,
                new AbsoluteConstraints(
                        306, 144,
                        -1, -1));

        userCheck.setText("Usuario");
        userCheck.addItemListener(this);

        filterPanel.add(userCheck,
                new AbsoluteConstraints(
                        9, 90,
                        -1, -1));

        userField.setEditable(false);

        filterPanel.add(userField,
                new AbsoluteConstraints(
                        135, 90,
                        171, -1));

        userButton.setText("...");
        userButton.addActionListener(this);

        filterPanel.add(userButton,
                new AbsoluteConstraints(
                        306, 90,
                        -1, -1));

        optionsPanel.add(filterPanel, BorderLayout.WEST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        ordersPanel.setBorder(BorderFactory.createTitledBorder(
                null,
                "Órdenes de Despacho",
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));

        ordersPanel.setLayout(new BorderLayout());

        ordersTable.setModel(new DefaultTableModel(
                new Object[][]{},
                new String[0]));

        // A double click opens the order; key release only refreshes the export button.
        ordersTable.addMouseListener(this);
        ordersTable.addKeyListener(this);

        ordersScroll.setViewportView(ordersTable);

        ordersPanel.add(ordersScroll, BorderLayout.CENTER);

        mainPanel.add(ordersPanel, BorderLayout.CENTER);

        detailsPanel.setBorder(BorderFactory.createTitledBorder(
                null,
                "Detalles de la Orden de Despacho seleccionada",
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));

        detailsPanel.setAlignmentX(0.0F);
        detailsPanel.setAlignmentY(0.0F);

        detailsPanel.setMaximumSize(new Dimension(
                Integer.MAX_VALUE, 155));

        detailsPanel.setMinimumSize(new Dimension(
                35, 155));

        detailsPanel.setPreferredSize(new Dimension(
                464, 110));

        detailsPanel.setLayout(new BorderLayout());

        detailsTable.setModel(new DefaultTableModel(
                new Object[][]{},
                new String[0]));

        detailsScroll.setViewportView(detailsTable);

        detailsPanel.add(detailsScroll, BorderLayout.CENTER);

        mainPanel.add(detailsPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // Sizes the window from the preferred sizes, with the main panel at 770 x 510.
        pack();
    }

    /**
     * Every button shares this single listener, which dispatches by comparing the event source.
     */
    public void actionPerformed(ActionEvent ev){

        if(ev.getSource() == clientButton){
            chooseClient(ev);
        } else if(ev.getSource() == periodButton){
            choosePeriod(ev);
        } else if(ev.getSource() == statusButton){
            chooseStatus(ev);
        } else if(ev.getSource() == queryButton){
            queryOrders(ev);
        } else if(ev.getSource() == exportButton){
            exportReport(ev);
        } else if(ev.getSource() == userButton){
            chooseUser(ev);
        } else if(ev.getSource() == dispatchTypeButton){
            chooseDispatchType(ev);
        }
    }

    /**
     * Fires on both checking and unchecking, including calls to `setSelected` made from code.
     */
    public void itemStateChanged(ItemEvent ev){

        if(ev.getSource() == clientCheck){
            onClientToggled(ev);
        } else if(ev.getSource() == periodCheck){
            onPeriodToggled(ev);
        } else if(ev.getSource() == statusCheck){
            onStatusToggled(ev);
        } else if(ev.getSource() == dispatchTypeCheck){
            onDispatchTypeToggled(ev);
        } else if(ev.getSource() == userCheck){
            onUserToggled(ev);
        }
    }

    public void keyPressed(KeyEvent ev){}

    public void keyReleased(KeyEvent ev){
        if(ev.getSource() == ordersTable){
            onOrderKeyReleased(ev);
        }
    }

    public void keyTyped(KeyEvent ev){}

    public void mouseClicked(MouseEvent ev){
        if(ev.getSource() == ordersTable){
            openOrderOnDoubleClick(ev);
        }
    }

    public void mouseEntered(MouseEvent ev){}
    public void mouseExited(MouseEvent ev){}
    public void mousePressed(MouseEvent ev){}
    public void mouseReleased(MouseEvent ev){}

    /**
     * Refuses to leave the check on while no client is chosen; unchecking is always allowed. When
     * the box is already off, `setSelected(false)` changes nothing and fires no further event. The
     * other toggle handlers below follow the same rule using their own empty values.
     */
    private void onClientToggled(ItemEvent ev){
        if(client == null){
            clientCheck.setSelected(false);
        }
    }

    private void onPeriodToggled(ItemEvent ev){
        if(period == null){
            periodCheck.setSelected(false);
        }
    }

    private void onDispatchTypeToggled(ItemEvent ev){
        if(dispatchType == -1){
            dispatchTypeCheck.setSelected(false);
        }
    }

    private void onUserToggled(ItemEvent ev){
        if(user == null){
            userCheck.setSelected(false);
        }
    }

    private void onStatusToggled(ItemEvent ev){
        if(status == -1){
            statusCheck.setSelected(false);
        }
    }

    private void onOrderKeyReleased(KeyEvent ev){
        // Selection changes are handled by DispatchOrderSelectionListener; this only keeps the export
        // button in step after keyboard use.
        updateExportButton();
    }

    private void openOrderOnDoubleClick(MouseEvent ev){

        // Single clicks are ignored here; the selection listener handles those.
        if(ev.getClickCount() != 2 || orders == null) return;

        int row = ordersTable.getSelectedRow();
        if(row == -1) return;

        int id = orders.getInt(row, 2);
        // Opens a non-modal window for the order, so the list remains usable.
        new DispatchOrderDialog(this, false, id);
    }

    /**
     * Reachable only while `orders` is non-null, because the button is disabled otherwise. The
     * file name passed is the suggested name for the export.
     */
    private void exportReport(ActionEvent ev){
        try {
            orders.exportar(this,
                    "Informe_ListadoOrdenesDespacho.html");
        }catch(Exception ex){
            UtilI.showError(this, ex);
        }
    }

    private void chooseClient(ActionEvent ev){
        ClientSelectDialog dlg = new ClientSelectDialog(this, true);
        // A cancelled dialog yields null, leaving the current client and check unchanged.
        if(dlg.getResult() == null) return;

        client = (Client)dlg.getResult();
        clientField.setText(client.name);
        // The client is stored before the check is set, so that `onClientToggled` does not clear
        // it.
        clientCheck.setSelected(true);
    }

    private void choosePeriod(ActionEvent ev){
        // The current period is passed in as the dialog's starting value.
        VObtPeriodo dlg = new VObtPeriodo(this, null, period);
        if(dlg.get() == null) return;

        period = dlg.get();
        periodField.setText(""+period);
        periodCheck.setSelected(true);
    }

    private void chooseStatus(ActionEvent ev){
        VObtCualquierCosa dlg = new VObtCualquierCosa(this, true, "Seleccione Estado", OrderStatus.NAMES);
        // -1 means no status was chosen; otherwise the index is both stored and used to look up
        // the name shown.
        if(dlg.getISel() == -1) return;

        status = dlg.getISel();
        statusField.setText(OrderStatus.NAMES[status]);
        statusCheck.setSelected(true);
    }

    private void chooseDispatchType(ActionEvent ev){
        // The index of the choice becomes `dispatchType`; for example, picking "Despacho en
        // Santiago" stores 1 and sends 1 to the query.
        final String[] types =
                {"Despacho a Mesón",
                 "Despacho en Santiago",
                 "Despacho Fuera de Santiago"};

        VObtCualquierCosa dlg = new VObtCualquierCosa(this,
                true, "Tipo de Despacho?", types);

        // `get()` is null when the dialog is cancelled; the index is then read with `getISel()`.
        if(dlg.get() == null)
            return;


        dispatchType = dlg.getISel();
        dispatchTypeField.setText(""+dlg.get());
        dispatchTypeCheck.setSelected(true);

    }

    private void chooseUser(ActionEvent ev){
        UsuarioSelectionDialog dlg = new UsuarioSelectionDialog(this, true);
        // A cancelled selection leaves the current user filter as it was.
        if(dlg.getSelectedUser()==null) return;

        user=dlg.getSelectedUser();

        userField.setText(user.nombre);
        userCheck.setSelected(true);
    }

    /**
     * Consulta las órdenes aplicando los filtros marcados y muestra listado y totales.
     */
    private void queryOrders(ActionEvent ev){

        // -1 and null mean "no filter" for each query argument.
        int cl=-1;
        Periodo per=null;
        int stt=-1;

        // `client.id` is read only when the check is on. The toggle handlers keep the check off
        // while `client` is null, so a checked box implies a chosen client; the same holds for
        // `user` below.
        if(clientCheck.isSelected()) cl=client.id;
        if(periodCheck.isSelected()) per=period;

        String usr = null;
        if(userCheck.isSelected()) usr=user.nick;

        if(statusCheck.isSelected()) stt=status;

        int dt=-1;
        if(dispatchTypeCheck.isSelected())
            dt=dispatchType;

        try {
            // Arguments in order: ordering index, user nick, client id, period, dispatch type and
            // status.
            orders = AppContext.ReportService.queryOrders(
                    AppContext.Session,
                    orderingCombo.getSelectedIndex(),
                    usr, cl, per, dt, stt);

        }catch(Exception ex){
            // On failure, the previous `orders` and the tables keep showing the last successful
            // result.
            UtilI.showError(this, ex);
            return;
        }

        // One width per result column; column 2 holds the order id used by the selection and
        // double-click code.
        int[] widths = {14, 14, 8, 26, 4, 17, 11, 9, 12};
        UtilI.fillTable(ordersTable, widths, orders, 740);
        // A very large y offset scrolls the orders list toward its last rows.
        ordersScroll.getViewport().setViewPosition(new Point(0, 1000000));

        int[] totalWidths = {60, 40};
        // Totals come from the same result object, laid out in two columns with widths 60 and 40.
        UtilI.fillTable(totalsTable, totalWidths, orders.getInfTotales());

        // `orders` is now non-null, so export becomes enabled.
        updateExportButton();
    }
}
