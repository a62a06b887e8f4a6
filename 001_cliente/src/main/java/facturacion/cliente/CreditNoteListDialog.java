/*
 * Shows a dialog that lists credit note requests. Branch, issue period, client, seller and
 * registering user are optional filters, and the dialog shows totals and the items of the selected
 * request, exports the list to HTML, and opens a request's detail on double-click. Each "..."
 * button opens a picker, stores the chosen object in a field, shows its name and ticks its
 * checkbox. The checkbox handlers untick any box whose object is still null, so a ticked box
 * always has a value. runQuery turns the ticked filters into the service arguments and stores the
 * returned report, which the tables, export and detail loading all read. Row selection reaches
 * loadDetails and updateExportState through SelectionRefresher.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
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

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Invoice;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;
import reutil.Usuario2;

/**
 * The dialog is its own action, item and mouse listener, and each callback dispatches on the event
 * source.
 */
public class CreditNoteListDialog extends JDialog
implements ActionListener, ItemListener, MouseListener
{
    // Criterios de Filtro
    private Client client;                      // Cliente
    /**
     * Each filter object stays null until its picker returns a choice, and it is kept when its box
     * is unticked, so ticking the box again reuses it.
     */
    private Periodo period;                   // Periodo
    private Sucursal branch;                      // Sucursal
    private Employee seller;                    // Vendedor
    /**
     * When Permiso.ok(907) returns false, the constructor presets this to the session user and
     * locks its checkbox and button, so every query is filtered by that user.
     */
    private Usuario2 registeredBy;                  // Usuario registrador
    // Datos
    private Informe report;                  // Informe con datos filtrables
    /**
     * Holds the note shown in the details table; loadDetails keeps it matched to the selected row,
     * and openCreditNoteDetail reads it.
     */
    private Invoice creditNote;                 // Nota de credito

    // constructor principal
    public CreditNoteListDialog(javax.swing.JFrame padre, boolean modal)
    {
        super(padre,modal);
        // This has to run before the next statement, because requestsTable and every other control
        // are only created inside buildComponents.
        buildComponents();
        // registrando listener de seleccion de la tabla de solicitudes
        requestsTable.getSelectionModel().addListSelectionListener(
                new SelectionRefresher(this));

        // si no se tienen permisos para seleccion de usuario registrador...
        // se fija por defecto al que se esta usando la app
        if (!Permiso.ok(907))
        {
            // registeredBy is set before the box is ticked below, because ticking fires
            // onRegisteredByToggled, which would untick the box again if the field were still
            // null.
            registeredBy = new Usuario2(AppContext.Session);
            registeredBy.nombre = DocumentTypes.currentUserName;
            registeredByField.setText(registeredBy.nombre);
            registeredByCheck.setSelected(true);
            // bloqueando
            registeredByCheck.setEnabled(false);
            registeredByButton.setEnabled(false);
        }
        // report is still null at this point, so export starts disabled until a query succeeds.
        updateExportState();  // seteando estado de boton exportar
        UtilI.showWindow(this);  // centrando dialogo
    }

    // final para refrescar boton 'exportar' ejecutado por SelectionRefresher
    final void updateExportState()
    {
        // Called after each query and, via SelectionRefresher, after each selection change; it
        // depends only on whether a report has been loaded.
        exportButton.setEnabled(report != null);
    }

    // creando componentes graficos
    private void buildComponents()
    {
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        optionsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        filterPanel = new javax.swing.JPanel();
        clientButton = new javax.swing.JButton();
        clientField = new javax.swing.JTextField();
        periodButton = new javax.swing.JButton();
        periodField = new javax.swing.JTextField();
        periodCheck = new javax.swing.JCheckBox();
        clientCheck = new javax.swing.JCheckBox();
        branchCheck = new javax.swing.JCheckBox();
        branchField = new javax.swing.JTextField();
        branchButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        sellerField = new javax.swing.JTextField();
        sellerCheck = new javax.swing.JCheckBox();
        sellerButton = new javax.swing.JButton();
        registeredByCheck = new javax.swing.JCheckBox();
        registeredByField = new javax.swing.JTextField();
        registeredByButton = new javax.swing.JButton();
        requestsPanel = new javax.swing.JPanel();
        requestsScroll = new javax.swing.JScrollPane();
        requestsTable = new javax.swing.JTable();
        detailsPanel = new javax.swing.JPanel();
        detailsScroll = new javax.swing.JScrollPane();
        detailsTable = new javax.swing.JTable();

        // Closing the window disposes the dialog rather than hiding it, so every opening builds a
        // new instance with empty filters.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Solicitudes de Notas de Crédito");

        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(493, 209));
        optionsPanel.setLayout(new BorderLayout());

        optionsScroll.setPreferredSize(new java.awt.Dimension(225, 402));

        // The totals, requests and details tables start with no rows or columns; runQuery and
        // refreshDetailsTable fill them later.
        totalsTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][]
        {

        },
        new String []
        {

        }
        ));
        optionsScroll.setViewportView(totalsTable);

        optionsPanel.add(optionsScroll, BorderLayout.EAST);

        // Absolute coordinates put the filter rows at y 9, 36, 63, 90 and 117 (branch, period,
        // client, seller, registering user), with the query and export buttons at y 153.
        filterPanel.setLayout(new AbsoluteLayout());

        clientButton.setText("...");
        clientButton.addActionListener(this);
        filterPanel.add(clientButton, new AbsoluteConstraints(432, 63, -1, -1));

        clientField.setEditable(false);
        filterPanel.add(clientField, new AbsoluteConstraints(144, 63, 288, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filterPanel.add(periodButton, new AbsoluteConstraints(315, 36, -1, -1));

        periodField.setEditable(false);
        filterPanel.add(periodField, new AbsoluteConstraints(144, 36, 171, -1));

        periodCheck.setText("Período Emisión");
        periodCheck.addItemListener(this);
        filterPanel.add(periodCheck, new AbsoluteConstraints(9, 36, -1, -1));

        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);
        filterPanel.add(clientCheck, new AbsoluteConstraints(9, 63, -1, -1));

        branchCheck.setText("Sucursal");
        branchCheck.addItemListener(this);
        filterPanel.add(branchCheck, new AbsoluteConstraints(9, 9, -1, -1));

        branchField.setEditable(false);
        filterPanel.add(branchField, new AbsoluteConstraints(144, 9, 171, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        filterPanel.add(branchButton, new AbsoluteConstraints(315, 9, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Eportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        filterPanel.add(buttonPanel, new AbsoluteConstraints(0, 153, 396, 27));

        sellerField.setEditable(false);
        filterPanel.add(sellerField, new AbsoluteConstraints(144, 90, 288, -1));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        filterPanel.add(sellerCheck, new AbsoluteConstraints(9, 90, -1, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        filterPanel.add(sellerButton, new AbsoluteConstraints(432, 90, -1, -1));

        registeredByCheck.setText("Usuario Registrador");
        registeredByCheck.addItemListener(this);
        filterPanel.add(registeredByCheck, new AbsoluteConstraints(9, 117, -1, -1));

        registeredByField.setEditable(false);
        filterPanel.add(registeredByField, new AbsoluteConstraints(144, 117, 288, -1));

        registeredByButton.setText("...");
        registeredByButton.addActionListener(this);
        filterPanel.add(registeredByButton, new AbsoluteConstraints(432, 117, -1, -1));

        optionsPanel.add(filterPanel, BorderLayout.WEST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        requestsPanel.setBorder(BorderFactory.createTitledBorder(null, "Solicitudes", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        requestsPanel.setLayout(new BorderLayout());

        requestsTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][]
        {

        },
        new String []
        {

        }
        ));
        // Only mouseClicked does anything; the other four MouseListener methods are empty.
        requestsTable.addMouseListener(this);
        requestsScroll.setViewportView(requestsTable);

        requestsPanel.add(requestsScroll, BorderLayout.CENTER);

        mainPanel.add(requestsPanel, BorderLayout.CENTER);

        detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de Solicitud", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        detailsPanel.setPreferredSize(new java.awt.Dimension(468, 121));
        detailsPanel.setLayout(new BorderLayout());

        detailsTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][]
        {
        },
        new String []
        {

        }
        ));
        detailsScroll.setViewportView(detailsTable);

        detailsPanel.add(detailsScroll, BorderLayout.CENTER);

        mainPanel.add(detailsPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // Sources are compared by identity, so a control must be one of these fields to be handled
        // here.
        if ( ae.getSource() == clientButton )
            pickClient(ae);
        else if ( ae.getSource() == periodButton )
            pickPeriod(ae);
        else if ( ae.getSource() == branchButton )
            pickBranch(ae);
        else if ( ae.getSource() == queryButton )
            runQuery(ae);
        else if ( ae.getSource() == exportButton )
            exportReport(ae);
        else if ( ae.getSource() == sellerButton )
            pickSeller(ae);
        else if ( ae.getSource() == registeredByButton )
            pickRegisteredBy(ae);
    }

    @Override
    public void itemStateChanged(ItemEvent ie)
    {
        if ( ie.getSource() == periodCheck )
            onPeriodToggled(ie);
        else if ( ie.getSource() == clientCheck )
            onClientToggled(ie);
        else if ( ie.getSource() == branchCheck )
            onBranchToggled(ie);
        else if ( ie.getSource() == sellerCheck )
            onSellerToggled(ie);
        else if ( ie.getSource() == registeredByCheck )
            onRegisteredByToggled(ie);
    }
    @Override public void mouseEntered(MouseEvent me) { }
    @Override public void mousePressed(MouseEvent me) { }
    @Override public void mouseReleased(MouseEvent me) { }
    @Override public void mouseExited(MouseEvent me) { }

    @Override
    public void mouseClicked(MouseEvent me)
    {
        if ( me.getSource() == requestsTable )
            openCreditNoteDetail(me);
    }

    // carga los detalles de nota de credito seleccionado en la tabla
    final void loadDetails()
    {
        // getSelectedRow returns -1 when no row is selected. That case, like a missing report,
        // clears the details instead of fetching.
        int row = requestsTable.getSelectedRow();
        if ( report == null || row == -1 )  // sin datos
        {
            creditNote = null;
            refreshDetailsTable();
            return;
        }
        // The note id is read from column 2 of the selected row, and the document type from the
        // row's "tipo" extra value. The same id with a different type counts as a different note
        // and is fetched.
        int id = report.getInt(row,2);   // nota de credito id
        int docId = report.getExtraInt(row,"tipo");   // nota de credito tipo
        // si ya se estaba mostrando... salir
        if (creditNote != null && creditNote.id == id && creditNote.type == docId)
            return;
        // Repeated selection events for the note already shown return above without a fetch. On
        // failure the error is shown, and the note and its details are cleared.
        try
        {
            // obteniendo la nota de credito
            creditNote = AppContext.DataAccess.
                    getInvoice(AppContext.Session,id,docId);
        }
        catch (Exception ex)
        {
            creditNote = null;
            refreshDetailsTable();
            UtilI.showError(this,ex);
            return;
        }
        // Runs only after a successful fetch, so the details table shows the note just loaded.
        refreshDetailsTable();
    }

    // recarga datos detallados de nota de credito en su correspondiente tabla
    private void refreshDetailsTable()
    {
        InvoiceHelper.loadItemTable(this, detailsTable, creditNote, true);
    }

    // abre dialogo de detalle al tocar doble click sobre tabla de notas cred.
    private void openCreditNoteDetail(MouseEvent me)
    {
        // The first click of a double-click has already changed the selection, so loadDetails has
        // set creditNote by now. It stays null if nothing is selected or the fetch failed, and
        // then nothing opens.
        if (me.getClickCount() != 2 || creditNote == null) return;

        // desplegando dialogo de detalle de solicitud
        new SolicitudNotaCredito
                (this,false,creditNote.number,creditNote.type);
    }
    // exporta el reporte a pagina html
    private void exportReport(ActionEvent ae)
    {
        try
        {
            // The button is only enabled while report is non-null, so this runs only after a
            // successful query. An export failure is reported in an error dialog.
            report.exportar(this, "Informe_ListadoSolicitudesNCV.html");
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
        }
    }
    // metodo llamado al tocarse el check de filtro de cliente
    private void onClientToggled(ItemEvent ie) {
        // no se puede habilitar check si no hay selección de cliente
        if (client == null) clientCheck.setSelected(false);
    }

    private void onPeriodToggled(ItemEvent ie)
    {
        // A user can't tick the period box before a period has been chosen, which keeps the rule
        // that a ticked box has a value.
        if (period == null) periodCheck.setSelected(false);
    }
    // muestra dialogo de seleccion de periodo(rango de fechas) de documento
    private void pickPeriod(ActionEvent ae)
    {
        // The current period is passed so the picker can start from it. A null result leaves the
        // previous period and the box as they were.
        VObtPeriodo dlg = new VObtPeriodo(this,null,period);
        if (dlg.get() == null) return;

        period = dlg.get();
        periodField.setText("" + period);
        periodCheck.setSelected(true);
    }
    private void runQuery(ActionEvent ae)
    {
        // Filters that are not ticked go to the service as -1 or null. For example, with only the
        // branch ticked and branch.id = 4, the call gets cId -1, fecha null, sucId 4, sellerId -1
        // and regUser null.
        int cId = -1;       // cliente id
        Periodo fecha = null; // fecha emision
        String regUser = null;  // usuario registrador

        // Dereferencing is only reached for ticked boxes, and the toggle handlers never leave a
        // box ticked while its object is null.
        if (clientCheck.isSelected()) cId = client.id;
        if (periodCheck.isSelected()) fecha = period;
        int sucId = -1;
        if (branchCheck.isSelected()) sucId = branch.id;
        int sellerId = -1;
        if (sellerCheck.isSelected()) sellerId = seller.id;

        if (registeredByCheck.isSelected()) regUser = registeredBy.nick;

        try
        {
            // The value passed after the session is always 0 here. The seven arguments must stay
            // in this order.
            report = AppContext.ReportService.listCreditNoteRequests(
                AppContext.Session,0,cId,fecha,sucId,sellerId,regUser);
        }
        catch (Exception ex)
        {
            // On failure, the previous report and table contents stay as they were, and export
            // keeps its current state.
            UtilI.showError(this,ex);
            return;
        }
        // seteando datos de la tabla con modelo de datos ya mapeado
        int[] cols =
        {  5,   10,  8,  39,  11,   8,   9,   10};
        // The requests table is filled from the new report, using eight values in cols.
        UtilI.fillTable(requestsTable,cols,report);
        // Sets a very large vertical view offset so the view moves far down, toward the last rows
        // of the list.
        requestsScroll.getViewport().setViewPosition(new Point(0, 1000000));
        // seteando datos de tabla de totales
        int[] cols2 = { 60, 40 };
        // The totals table is filled from the report's own totals report.
        UtilI.fillTable(totalsTable,cols2,report.getInfTotales());
        
        // Enables export now that report has been set.
        updateExportState();  // seteando estado de boton exportar
    }

    // muestra dialogo de seleccion de cliente 
    private void pickClient(ActionEvent ae)
    {
        // The picker's result is read right after construction. A null result keeps the current
        // client and leaves the box unchanged.
        ClientSelectDialog dlg = new ClientSelectDialog(this,true);

        if (dlg.getResult() == null) return;

        client = (Client)dlg.getResult();
        clientField.setText(client.name);
        // The field is assigned before the box is ticked, so onClientToggled sees a non-null
        // client and keeps the tick.
        clientCheck.setSelected(true);
    }
    
    private void onBranchToggled(ItemEvent ie) {
        if (branch == null) branchCheck.setSelected(false);
    }
    // muestra dialogo de seleccion de sucursal
    private void pickBranch(ActionEvent ae) {
        // As with the other pickers, a null result keeps the previous branch, and the branch is
        // stored before its box is ticked.
        SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this,true);
        if (dlg.obtenerSucursal() == null) return;
        branch = (Sucursal)dlg.obtenerSucursal();
        branchField.setText(branch.nombre);
        branchCheck.setSelected(true);
    }
    // handler de estado del check de filtro de vendedor
    private void onSellerToggled(ItemEvent ie)
    {
        if (seller == null) sellerCheck.setSelected(false);
    }
    // muestra dialogo de seleccion de empleado (vendedor)
    private void pickSeller(ActionEvent ae)
    {
        EmployeeSelectDialog dlg = new EmployeeSelectDialog(this,true);
        if (dlg.getSelectedEmployee() == null) return;
        // The seller is stored before the box is ticked, so onSellerToggled keeps the tick.
        seller = dlg.getSelectedEmployee();
        sellerField.setText(seller.name);
        sellerCheck.setSelected(true);
    }
    // handler de estado del check de filtro de usuario registrador
    private void onRegisteredByToggled(ItemEvent ie)
    {
        if (registeredBy == null) registeredByCheck.setSelected(false);
    }
    // muestra dialogo de seleccion de usuario registrador
    private void pickRegisteredBy(ActionEvent ae)
    {
        // The picker's result only replaces registeredBy when it is non-null. The constructor
        // disables this button when Permiso.ok(907) fails, so this handler is not reachable in
        // that case.
        UsuarioSelectionDialog dlg = new UsuarioSelectionDialog(this,true);
        if (dlg.getSelectedUser() == null) return;

        registeredBy = dlg.getSelectedUser();
        registeredByField.setText(registeredBy.nombre);
        registeredByCheck.setSelected(true);
    }

    private javax.swing.JButton branchButton;
    private javax.swing.JButton clientButton;
    private javax.swing.JButton queryButton;
    private javax.swing.JButton periodButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JButton registeredByButton;
    private javax.swing.JButton sellerButton;
    private javax.swing.JCheckBox branchCheck;
    private javax.swing.JCheckBox clientCheck;
    private javax.swing.JCheckBox periodCheck;
    private javax.swing.JCheckBox registeredByCheck;
    private javax.swing.JCheckBox sellerCheck;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel requestsPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JScrollPane detailsScroll;
    private javax.swing.JScrollPane optionsScroll;
    private javax.swing.JScrollPane requestsScroll;
    private javax.swing.JTable detailsTable;
    private javax.swing.JTable requestsTable;
    private javax.swing.JTable totalsTable;
    private javax.swing.JTextField clientField;
    private javax.swing.JTextField periodField;
    private javax.swing.JTextField branchField;
    private javax.swing.JTextField registeredByField;
    private javax.swing.JTextField sellerField;
}
