/*
 * Builds a dialog that lists equipment intakes: the user sets optional filters, runs a query
 * through AppContext.ReportService and gets the result as an Informe shown in a table. Each entity
 * filter (client, client branch, period, status, brand, model, technician) keeps three things in
 * step: the chosen object in a field, its name in a read-only text field and a checkbox. Only the
 * "..." selectors tick a checkbox, and the toggle handlers untick any checkbox whose object is
 * still null. consultar() relies on that when it reads ids from the ticked filters. After a query,
 * double-clicking a row opens that intake, and the stored listing can be exported.
 */
package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Brand;
import facturacion.ent.Client;
import facturacion.ent.Employee;
import facturacion.ent.Equipment2;
import facturacion.ent.Model;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own action, item and mouse listener for every control. Each callback sends the
 * event to a handler by comparing the event source with the component fields.
 */
public class IngresoEquiposListDialog extends javax.swing.JDialog 
        implements ActionListener,ItemListener,MouseListener{

    /**
     * Filter values picked through the selectors; null means nothing has been chosen. sucursal
     * depends on cliente and modelo on marca, and each is cleared when its parent is picked again.
     * listado holds the last query result, and both the table and export read from it.
     */
    private Client cliente;
    private Sucursal sucursal; 
    private Periodo periodo;
    private Equipment2 estado;
    private Brand marca;
    private Model modelo;
    private Employee tecnico;
    private Informe listado;
    
    /**
     * Everything is set up in init(), which also shows the dialog. If the permission check fails
     * there, init returns early and the dialog is never shown.
     */
    public IngresoEquiposListDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        init();

    }

    /**
     * Enables buttons from the current state. Export needs a listing, the model picker needs a
     * brand for its query, and the branch picker needs a client for its query. It must run again
     * after any change to listado, marca or cliente.
     */
    private void updateButtonStates(){
        btnExportar.setEnabled(listado != null);
        btnModelo.setEnabled(marca != null);
        btnSucursal.setEnabled(cliente != null);
    }
    /**
     * The restriction below has to run before updateButtonStates and showWindow, because a return
     * inside it leaves the dialog unshown.
     */
    private void init(){
        this.initComponents();

        // Without full permission the listing is limited to the current user's own technician
        if(!Permiso.ok(1405)){
            // A lookup error or a missing technician for the session ends setup with a message,
            // without showing the dialog. Otherwise tecnico is fixed and its checkbox and button
            // are locked, so every query filters on this technician. The client and branch filters
            // are hidden.
            Employee t;
            try { t = AppContext.DataAccess.findTechnician(AppContext.Session); }
            catch(Exception x){ UtilI.showError(this,x); return; }
            if(t==null){
                UtilI.showMessage(this,"No tiene permiso para ver listado");
                return;
            }

            this.tecnico = t;
            this.txtTecnico.setText(t.name);
            checkTecnico.setSelected(true);
            checkTecnico.setEnabled(false);
            btnTecnico.setEnabled(false);

            checkCliente.setVisible(false);
            txtCliente.setVisible(false);
            btnCliente.setVisible(false);
            checkSucursal.setVisible(false);
            txtSucursal.setVisible(false);
            btnSucursal.setVisible(false);

        }

        // Runs after the permission block so the button states reflect any technician set there.
        // No listado exists yet, so Export starts disabled.
        updateButtonStates();

        txtSerie.requestFocus();
        UtilI.showWindow(this, 920, -1);
    }
    /**
     * Lays out the filter panel with absolute pixel coordinates (AbsoluteLayout), so moving or
     * adding a control means choosing free coordinates by hand.
     */
    private void initComponents() {

        panelPrincipal = new javax.swing.JPanel();
        panelOpciones = new javax.swing.JPanel();
        panelFiltros = new javax.swing.JPanel();
        btnCliente = new javax.swing.JButton();
        btnPeriodo = new javax.swing.JButton();
        txtCliente = new javax.swing.JTextField();
        comboOrden = new javax.swing.JComboBox();
        txtPeriodo = new javax.swing.JTextField();
        checkPeriodo = new javax.swing.JCheckBox();
        checkCliente = new javax.swing.JCheckBox();
        labelOrden = new javax.swing.JLabel();
        checkEstado = new javax.swing.JCheckBox();
        txtEstado = new javax.swing.JTextField();
        btnEstado = new javax.swing.JButton();
        panelBotones = new javax.swing.JPanel();
        btnConsultar = new javax.swing.JButton();
        btnExportar = new javax.swing.JButton();
        checkSerie = new javax.swing.JCheckBox();
        checkMarca = new javax.swing.JCheckBox();
        checkModelo = new javax.swing.JCheckBox();
        txtSerie = new javax.swing.JTextField();
        txtMarca = new javax.swing.JTextField();
        txtModelo = new javax.swing.JTextField();
        btnMarca = new javax.swing.JButton();
        btnModelo = new javax.swing.JButton();
        labelNota = new javax.swing.JLabel();
        checkDocRecepcion = new javax.swing.JCheckBox();
        txtDocRecepcion = new javax.swing.JTextField();
        checkDocEntrega = new javax.swing.JCheckBox();
        txtDocEntrega = new javax.swing.JTextField();
        checkSucursal = new javax.swing.JCheckBox();
        txtSucursal = new javax.swing.JTextField();
        btnSucursal = new javax.swing.JButton();
        checkTecnico = new javax.swing.JCheckBox();
        txtTecnico = new javax.swing.JTextField();
        btnTecnico = new javax.swing.JButton();
        panelResultados = new javax.swing.JPanel();
        scrollTabla = new javax.swing.JScrollPane();
        tablaIngresos = new javax.swing.JTable();

        // Disposing on close frees the dialog and its stored listing once it is closed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Ingresos de Equipos");

        panelPrincipal.setPreferredSize(new java.awt.Dimension(770, 510));
        panelPrincipal.setLayout(new java.awt.BorderLayout());

        panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        panelOpciones.setPreferredSize(new java.awt.Dimension(493, 289));
        panelOpciones.setLayout(new java.awt.BorderLayout());

        panelFiltros.setPreferredSize(new java.awt.Dimension(729, 262));
        panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        btnCliente.setText("...");
        btnCliente.addActionListener(this);
        panelFiltros.add(btnCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));

        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);
        panelFiltros.add(btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 90, -1, -1));

        txtCliente.setEditable(false);
        panelFiltros.add(txtCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 288, -1));

        // The selected index (0, 1 or 2) is passed to the report service as the sort order, so the
        // order of these three strings must match what the service expects.
        comboOrden.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Número", "Fecha Recibo->Número", "Cliente (Nombre)->Número" }));
        panelFiltros.add(comboOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

        txtPeriodo.setEditable(false);
        panelFiltros.add(txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 171, -1));

        checkPeriodo.setText("Período Recibo");
        checkPeriodo.addItemListener(this);
        panelFiltros.add(checkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        checkCliente.setText("Cliente");
        checkCliente.addItemListener(this);
        panelFiltros.add(checkCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        labelOrden.setText("Ordenamiento");
        panelFiltros.add(labelOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        checkEstado.setText("Estado");
        checkEstado.addItemListener(this);
        panelFiltros.add(checkEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        txtEstado.setEditable(false);
        panelFiltros.add(txtEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 171, -1));

        btnEstado.setText("...");
        btnEstado.addActionListener(this);
        panelFiltros.add(btnEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 117, -1, -1));

        panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        panelBotones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelBotones.add(btnExportar);

        panelFiltros.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 234, 414, 27));

        // The serial, receipt-document and delivery-document filters start ticked because they are
        // plain text inputs with no chosen object; an empty field simply applies no filter. Their
        // toggle handlers only move focus.
        checkSerie.setSelected(true);
        checkSerie.setText("N° Serie");
        checkSerie.addItemListener(this);
        panelFiltros.add(checkSerie, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 198, -1, -1));

        checkMarca.setText("Marca");
        checkMarca.addItemListener(this);
        panelFiltros.add(checkMarca, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 90, -1, -1));

        checkModelo.setText("Modelo");
        checkModelo.addItemListener(this);
        panelFiltros.add(checkModelo, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 117, -1, -1));

        // Pressing Enter in this field fires an ActionEvent, which runs the query.
        txtSerie.addActionListener(this);
        panelFiltros.add(txtSerie, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 198, 171, -1));

        txtMarca.setEditable(false);
        panelFiltros.add(txtMarca, new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 90, 180, -1));

        txtModelo.setEditable(false);
        panelFiltros.add(txtModelo, new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 117, 180, -1));

        btnMarca.setText("...");
        btnMarca.addActionListener(this);
        panelFiltros.add(btnMarca, new org.netbeans.lib.awtextra.AbsoluteConstraints(693, 90, -1, -1));

        btnModelo.setText("...");
        btnModelo.addActionListener(this);
        panelFiltros.add(btnModelo, new org.netbeans.lib.awtextra.AbsoluteConstraints(693, 117, -1, -1));

        labelNota.setText("(puede ser sólo comienzo)");
        panelFiltros.add(labelNota, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 198, -1, -1));

        checkDocRecepcion.setSelected(true);
        checkDocRecepcion.setText("N°Doc Recepción");
        checkDocRecepcion.addItemListener(this);
        panelFiltros.add(checkDocRecepcion, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        txtDocRecepcion.addActionListener(this);
        panelFiltros.add(txtDocRecepcion, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 81, -1));

        checkDocEntrega.setSelected(true);
        checkDocEntrega.setText("N°Doc Entrega");
        checkDocEntrega.addItemListener(this);
        panelFiltros.add(checkDocEntrega, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));

        txtDocEntrega.addActionListener(this);
        panelFiltros.add(txtDocEntrega, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, 81, -1));

        checkSucursal.setText("Sucursal cliente");
        checkSucursal.addItemListener(this);
        panelFiltros.add(checkSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        txtSucursal.setEditable(false);
        panelFiltros.add(txtSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        btnSucursal.setText("...");
        btnSucursal.addActionListener(this);
        panelFiltros.add(btnSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        checkTecnico.setText("Técnico");
        checkTecnico.addItemListener(this);
        panelFiltros.add(checkTecnico, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 144, -1, -1));

        txtTecnico.setEditable(false);
        panelFiltros.add(txtTecnico, new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 144, 180, -1));

        btnTecnico.setText("...");
        btnTecnico.addActionListener(this);
        panelFiltros.add(btnTecnico, new org.netbeans.lib.awtextra.AbsoluteConstraints(693, 144, -1, -1));

        panelOpciones.add(panelFiltros, java.awt.BorderLayout.CENTER);

        panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);

        panelResultados.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Ingresos de Equipos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        panelResultados.setLayout(new java.awt.BorderLayout());

        // The table starts with no rows or columns; UtilI.fillTable fills it from listado after
        // each query.
        tablaIngresos.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Used only to catch double-clicks in mouseClicked; the other MouseListener methods are
        // empty.
        tablaIngresos.addMouseListener(this);
        scrollTabla.setViewportView(tablaIngresos);

        panelResultados.add(scrollTabla, java.awt.BorderLayout.CENTER);

        panelPrincipal.add(panelResultados, java.awt.BorderLayout.CENTER);

        getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Branches are tested in order and at most one matches. The three text fields appear here
     * because Enter in them submits a query.
     */
    public void actionPerformed(ActionEvent ev) {

        if(ev.getSource()==btnCliente) selectCliente(ev);
        else if(ev.getSource()==btnPeriodo) selectPeriodo(ev);
        else if(ev.getSource()==btnEstado) selectEstado(ev);
        else if(ev.getSource()==btnConsultar) onConsultar(ev);
        else if(ev.getSource()==btnExportar) exportReport(ev);
        else if(ev.getSource()==txtSerie) onEnterSearch(ev);
        else if(ev.getSource()==btnMarca) selectMarca(ev);
        else if(ev.getSource()==btnModelo) selectModelo(ev);
        else if(ev.getSource()==txtDocRecepcion) onDocRecepcionSubmit(ev);
        else if(ev.getSource()==txtDocEntrega) onDocEntregaSubmit(ev);
        else if(ev.getSource()==btnSucursal) selectSucursal(ev);
        else if(ev.getSource()==btnTecnico) selectTecnico(ev);

    }
    /**
     * These handlers also run when code calls setSelected(false), for example inside a handler. By
     * then the object is null and the checkbox is already unticked, so the repeat call has no
     * further effect.
     */
    public void itemStateChanged(ItemEvent ev) {
        if(ev.getSource()==checkPeriodo) onPeriodoToggled(ev);
        else if(ev.getSource()==checkCliente) onClienteToggled(ev);
        else if(ev.getSource()==checkEstado) onEstadoToggled(ev);
        else if(ev.getSource()==checkSerie) onSerieToggled(ev);
        else if(ev.getSource()==checkMarca) onMarcaToggled(ev);
        else if(ev.getSource()==checkModelo) onModeloToggled(ev);
        else if(ev.getSource()==checkDocRecepcion) onDocRecepcionToggled(ev);
        else if(ev.getSource()==checkDocEntrega) onDocEntregaToggled(ev);
        else if(ev.getSource()==checkSucursal) onSucursalToggled(ev);
        else if(ev.getSource()==checkTecnico) onTecnicoToggled(ev);
    }
    public void mouseClicked(MouseEvent ev) {
        if(ev.getSource()==tablaIngresos) openDetalle(ev);
    }
    /**
     * Required by MouseListener but unused here.
     */
    public void mouseEntered(MouseEvent ev) {}
    public void mouseExited(MouseEvent ev) {}
    public void mousePressed(MouseEvent ev) {}
    public void mouseReleased(MouseEvent ev) {}


    /**
     * If no status is returned, the existing status and checkbox stay as they are. Otherwise the
     * cast assumes the dialog returns an Equipment2.
     */
    private void selectEstado(ActionEvent ev){
        EquipmentStatusDialog d = new EquipmentStatusDialog(this,true);
        if(d.getSelected()==null) return;

        this.estado = (Equipment2)d.getSelected();
        txtEstado.setText(estado.name);
        checkEstado.setSelected(true);

    }

    /**
     * Stops the user from ticking Estado before a status is chosen, which keeps estado.id safe to
     * read in consultar.
     */
    private void onEstadoToggled(ItemEvent ev){
        if(estado==null) checkEstado.setSelected(false);
    }

    /**
     * Acts only on a double-click. The row index is used directly as the index into listado, which
     * holds only while the table rows match the Informe row for row, with no sorting or filtering
     * on the view. Column 0 must hold the intake id as an Integer. The detail dialog opens
     * non-modal, so several can be open at once.
     */
    private void openDetalle(MouseEvent ev){
        if(ev.getClickCount()!=2) return;

        int row = tablaIngresos.getSelectedRow();
        if(row==-1) return;

        int id = (Integer)listado.get(row,0);

        new EquipmentIntakeDialog(this,false,id);
    }


    /**
     * Export is enabled only once listado is non-null, so listado is set when this runs; any
     * failure from exportar is shown to the user.
     */
    private void exportReport(ActionEvent ev){
        try { listado.exportar(this,"Informe_ListadoIngresosEquiposC.html"); }
        catch(Exception x){ UtilI.showError(this,x); return; }
    }

    /**
     * As with the other toggle guards, a ticked checkCliente always means cliente is non-null.
     */
    private void onClienteToggled(ItemEvent ev){
        if(cliente==null) checkCliente.setSelected(false);
    }
    private void onPeriodoToggled(ItemEvent ev){
        if(periodo==null) checkPeriodo.setSelected(false);
    }
    /**
     * The current period, which may be null, is passed to VObtPeriodo; a null result leaves the
     * filter unchanged. The text field shows periodo's toString().
     */
    private void selectPeriodo(ActionEvent ev){
        VObtPeriodo pd = new VObtPeriodo(this,null,periodo);
        if(pd.get()==null) return;

        this.periodo = pd.get();
        txtPeriodo.setText(""+periodo);
        checkPeriodo.setSelected(true);

    }

    private void onConsultar(ActionEvent ev){
        consultar();
    }
    /**
     * Turns the form into the service's arguments, where -1 for an id or document number and null
     * for the period or serial mean "no filter". Validation errors and service errors stop the
     * query before listado is replaced, so the previous result stays on screen.
     */
    private void consultar(){
        UtilI.commitEdits(this);

        int idCliente  = -1;
        int idSucursal = -1;
        Periodo periodoRecepcion = null;
        int idEstado   = -1;
        int docRecepcion = -1;
        int docEntrega   = -1;
        String serie  = null;
        int idMarca   = -1;
        int idModelo  = -1;

        // These dereferences are safe only because of the toggle guards: a checkbox cannot stay
        // ticked while its object is null.
        if(checkCliente.isSelected()) idCliente = cliente.id;
        if(checkSucursal.isSelected()) idSucursal = sucursal.id;
        if(checkPeriodo.isSelected()) periodoRecepcion = periodo;
        if(checkEstado.isSelected())  idEstado  = estado.id;

        // A ticked document filter with an empty field is ignored, not rejected. Non-empty text
        // must pass Validador.esInt before parseInt, so parseInt does not see text that esInt
        // rejected.
        if(checkDocRecepcion.isSelected() && txtDocRecepcion.getText().length()!=0){
            if(!Validador.esInt(txtDocRecepcion.getText(),1)){
                UtilI.showMessage(this, "Indique correcto N° de documento de recepción");
                return;
            }
            docRecepcion = Integer.parseInt(txtDocRecepcion.getText());
        }
        if(checkDocEntrega.isSelected() && txtDocEntrega.getText().length()!=0){
            if(!Validador.esInt(txtDocEntrega.getText(),1)){
                UtilI.showMessage(this, "Indique correcto N° de documento de entrega");
                return;
            }
            docEntrega = Integer.parseInt(txtDocEntrega.getText());
        }

        // The serial is run through Util.formatear, and a result of length 0 becomes null so an
        // empty filter is not sent. The label next to the field says a prefix is accepted; how it
        // is matched is up to the service.
        if(checkSerie.isSelected()){
            serie = Util.formatear(txtSerie.getText());
            if(serie.length()==0) serie = null;
        }

        if(checkMarca.isSelected()) idMarca = marca.id;
        if(checkModelo.isSelected()) idModelo = modelo.id;

        // When init locked the technician filter, this checkbox is always ticked and tecnico is
        // the session's technician.
        int idTecnico = -1;
        if(checkTecnico.isSelected()) idTecnico = tecnico.id;

        // The listing is assigned to the field, so a later double-click or export uses this exact
        // result.
        try {
            listado = AppContext.ReportService.listEquipmentIntakes(AppContext.Session, comboOrden.getSelectedIndex(), idCliente, idSucursal, periodoRecepcion,
                                        idEstado, serie, idMarca, idModelo, docRecepcion, docEntrega, idTecnico);
        }
        catch(Exception x){ UtilI.showError(this,x); return; }

        // Blank out client data for users allowed neither listing variant
        if(!Permiso.ok(1402) &&
                !Permiso.ok(1403)
                ){
            // Looks up the columns by their header text, so renaming "Cliente" or "Sucursal
            // cliente" in the report would change what getNCol returns here.
            int col = listado.getNCol("Cliente");
            listado.reemplazar(col,null,"");
            col = listado.getNCol("Sucursal cliente");
            listado.reemplazar(col,null,"");
        }

        // Ten width values adding up to 118 are passed with 740 to UtilI.fillTable, which rebuilds
        // tablaIngresos from listado.
        int[] cellWidths = { 8,10,21,10,12,12,13,8,8,16 };
        UtilI.fillTable(tablaIngresos, cellWidths, listado, 740);
        // A y-offset far beyond any real table height moves the view toward the last rows of the
        // result.
        scrollTabla.getViewport().setViewPosition(new Point(0,1000000));

        // Called after listado is set so Export becomes enabled once the first query succeeds.
        updateButtonStates();

    }

    /**
     * Picking a client clears the branch and unticks its checkbox, since a branch from the
     * previous client would no longer match. updateButtonStates then enables the branch picker.
     */
    private void selectCliente(ActionEvent ev){
        ClientSelectDialog d = new ClientSelectDialog(this,true);
        if(d.getResult()==null) return;

        this.cliente = (Client)d.getResult();
        txtCliente.setText(cliente.name);
        checkCliente.setSelected(true);

        this.sucursal = null;
        txtSucursal.setText("");
        checkSucursal.setSelected(false);

        updateButtonStates();
    }

    private void onSerieToggled(ItemEvent ev){
        if(checkSerie.isSelected()) txtSerie.requestFocus();
    }
    /**
     * The ActionEvent is not passed on; onConsultar ignores its argument, so null is harmless.
     */
    private void onEnterSearch(ActionEvent ev){
        onConsultar(null);
    }
    /**
     * A new brand clears the model filter, because the model list depends on the brand, and
     * updateButtonStates enables the model picker.
     */
    private void selectMarca(ActionEvent ev){
        MarcaSelectionDialog d = new MarcaSelectionDialog(this,true);
        if(d.getSeleccionado()==null) return;

        this.marca = (Brand)d.getSeleccionado();
        txtMarca.setText(marca.name);
        checkMarca.setSelected(true);

        /* reset */
        checkModelo.setSelected(false);
        this.modelo = null;
        txtModelo.setText("");

        updateButtonStates();
    }
    private void onMarcaToggled(ItemEvent ev){
        if(marca==null) checkMarca.setSelected(false);
    }
    private void onModeloToggled(ItemEvent ev){
        if(modelo==null) checkModelo.setSelected(false);
    }
    /**
     * Reachable only when btnModelo is enabled, which updateButtonStates allows only with a brand
     * set, so marca.id is available. The model list is limited to that brand.
     */
    private void selectModelo(ActionEvent ev){
        ModelSelectionDialog d = new ModelSelectionDialog(this,true,marca.id);
        if(d.getSelected()==null) return;

        this.modelo = (Model)d.getSelected();
        txtModelo.setText(modelo.name);
        checkModelo.setSelected(true);
    }
    private void onDocRecepcionToggled(ItemEvent ev){
        if(checkDocRecepcion.isSelected()) txtDocRecepcion.requestFocus();
    }
    private void onDocEntregaToggled(ItemEvent ev){
        if(checkDocEntrega.isSelected()) txtDocEntrega.requestFocus();
    }
    /**
     * Enter in either document field runs the query directly, the same as Consultar.
     */
    private void onDocRecepcionSubmit(ActionEvent ev){
        consultar();
    }
    private void onDocEntregaSubmit(ActionEvent ev){
        consultar();
    }
    /**
     * Enabled only after a client is chosen, so cliente.id is set. The dialog offers only that
     * client's branches.
     */
    private void selectSucursal(ActionEvent ev){
        SeleccionClienteDialog d = new SeleccionClienteDialog(this,true,cliente.id);
        if(d.obtenerSucursal()==null) return;

        this.sucursal = d.obtenerSucursal();
        txtSucursal.setText(sucursal.nombre);
        checkSucursal.setSelected(true);
    }
    private void onSucursalToggled(ItemEvent ev){
        if(sucursal==null) checkSucursal.setSelected(false);
    }
    /**
     * The technician chosen here can only be replaced, not cleared; to drop the filter the user
     * unticks the checkbox. In restricted mode this handler cannot be reached because the button
     * is disabled.
     */
    private void selectTecnico(ActionEvent ev){
        EmployeeSelectDialog d = new EmployeeSelectDialog(this,true,true);
        if(d.getSelectedEmployee()==null) return;

        this.tecnico = d.getSelectedEmployee();
        txtTecnico.setText(tecnico.name);
        checkTecnico.setSelected(true);

        updateButtonStates();
    }
    private void onTecnicoToggled(ItemEvent ev){
        if(tecnico==null) checkTecnico.setSelected(false);
    }
    /**
     * Swing components created in initComponents. The listeners compare event sources against
     * these references, so each field has to be assigned before it is registered.
     */
    private javax.swing.JButton btnCliente;
    private javax.swing.JButton btnConsultar;
    private javax.swing.JButton btnPeriodo;
    private javax.swing.JButton btnEstado;
    private javax.swing.JButton btnExportar;
    private javax.swing.JButton btnMarca;
    private javax.swing.JButton btnModelo;
    private javax.swing.JButton btnSucursal;
    private javax.swing.JButton btnTecnico;
    private javax.swing.JComboBox comboOrden;
    private javax.swing.JCheckBox checkCliente;
    private javax.swing.JCheckBox checkEstado;
    private javax.swing.JCheckBox checkMarca;
    private javax.swing.JCheckBox checkModelo;
    private javax.swing.JCheckBox checkDocEntrega;
    private javax.swing.JCheckBox checkDocRecepcion;
    private javax.swing.JCheckBox checkSerie;
    private javax.swing.JCheckBox checkPeriodo;
    private javax.swing.JCheckBox checkSucursal;
    private javax.swing.JCheckBox checkTecnico;
    private javax.swing.JLabel labelOrden;
    private javax.swing.JLabel labelNota;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JPanel panelOpciones;
    private javax.swing.JPanel panelFiltros;
    private javax.swing.JPanel panelResultados;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JScrollPane scrollTabla;
    private javax.swing.JTable tablaIngresos;
    private javax.swing.JTextField txtCliente;
    private javax.swing.JTextField txtEstado;
    private javax.swing.JTextField txtMarca;
    private javax.swing.JTextField txtModelo;
    private javax.swing.JTextField txtDocEntrega;
    private javax.swing.JTextField txtDocRecepcion;
    private javax.swing.JTextField txtSerie;
    private javax.swing.JTextField txtPeriodo;
    private javax.swing.JTextField txtSucursal;
    private javax.swing.JTextField txtTecnico;

}
