/*
 * A modal-capable dialog that lists dispatch guides matching optional filters: client, issue
 * period, seller, branch, driver, vehicle, sale mode, electronic kind and pending invoicing. Each
 * filter pairs a picker button that stores a value and ticks its checkbox with an item listener
 * that unticks the box while no value is stored. recargarListado turns the ticked filters into
 * ids, or -1 and null for unused ones, queries the report service, and fills the guide table and
 * the totals table from the returned Informe. Selecting a row loads that guide and shows its lines
 * in the detail table. From the selection the user can open an invoice, assign or unassign an
 * invoice, change dates or correct the modality.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.DispatchGuide;
import facturacion.ent.Employee;
import facturacion.ent.Seller;
import facturacion.ent.Vehicle2;
import reutil.Sucursal;
import reutil.VObtCualquierCosa;
import reutil.Periodo;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class GuiaDespachoListDialog extends JDialog implements ActionListener,ItemListener,MouseListener{

    /**
     * Last values chosen through the picker dialogs. They stay set even when their checkbox is
     * later unticked; recargarListado uses a value only while its checkbox is ticked.
     */
    private Vehicle2 vehiculo;
    private Employee chofer;
    private Sucursal sucursal;
    private Periodo periodo;
    private Client cliente;
    private Seller vendedor;

    /**
     * Result of the last successful query, null until one succeeds. Row indexes of tablaGuias are
     * used directly as row indexes into this object, so the table must always be filled from this
     * same instance.
     */
    private Informe guiasData;
    /**
     * Guide currently shown in the detail table, cached so that reselecting the same number and
     * type skips the data-access call.
     */
    private DispatchGuide guiaSeleccionada;
    /**
     * When true, the dialog opens already filtered to sale guides pending invoicing and is shown
     * only if that query returns rows.
     */
    private boolean filtrarPorFacturar=false;

    public GuiaDespachoListDialog(JFrame parent,boolean modal){
        super(parent, modal);
        iniciar();
    }
    /**
     * Chooses the pending-invoicing mode, which iniciar handles before the window is shown.
     */
    public GuiaDespachoListDialog(JFrame parent,boolean modal,final boolean nofacturadas){
        super(parent, modal);
        this.filtrarPorFacturar=nofacturadas;
        iniciar();
    }

    /**
     * Enables actions from the current state first, then lets the permission checks only switch
     * actions off, never on. Export needs a loaded result; Facturar and both popup items need a
     * selected row.
     */
    final void actualizarHabilitacion() {
        btnExportar.setEnabled(guiasData!=null);
        var indice=tablaGuias.getSelectedRow();
        btnFacturar.setEnabled(indice!=-1);
        itemFacturar.setEnabled(indice!=-1);
        itemDesasignar.setEnabled(indice!=-1);

        // Facturar stays available if either of the two permissions is granted.
        if(!Permiso.ok(100) && !Permiso.ok(101)){
            btnFacturar.setEnabled(false);
        }

        if(!Permiso.ok(602)){
            itemFacturar.setEnabled(false);
            itemDesasignar.setEnabled(false);
        }
    }

    /**
     * Runs once from both constructors. Components must exist before any listener or permission
     * logic touches them, so construirComponentes comes first.
     */
    private void iniciar() {
        construirComponentes();
 
        // These three buttons are built and wired but kept hidden; generarXml has an empty body.
        btnGenerarXml.setVisible(false);
        btnCambiarFecha.setVisible(false);
        btnCorregirModalidad.setVisible(false);
        
        // The selection listener is added only after the table exists; it drives
        // onSeleccionCambiada and, through it, the detail table.
        tablaGuias.getSelectionModel().addListSelectionListener(new DetalleSelectionListener2(this));

        // Without permission 604 the seller filter is forced to the logged-in user's seller and
        // locked. If that lookup fails, the method returns before showWindow, so the dialog is
        // never displayed.
        if(!Permiso.ok(604)){

            try{
                this.vendedor = AppContext.CatalogService.getSellerForUser(AppContext.Session, AppContext.Session.idEmpleado);
            }catch(Exception ex){
                UtilI.showError(this, ex);
                return;
            }
            //filtro fijo al vendedor del usuario
            txtVendedor.setText(this.vendedor.employee.name);
            // vendedor is already set here, so the item event fired by setSelected reaches
            // onVendedorCambiado with a non-null value and the box stays ticked.
            chkVendedor.setSelected(true);
            chkVendedor.setEnabled(false);
            btnVendedor.setEnabled(false);
        }

        actualizarHabilitacion();

        // The radio button and checkbox are set before recargarListado because the query reads its
        // criteria straight from the widgets.
        if(this.filtrarPorFacturar){
            rbVenta.setSelected(true);
            chkPorFacturar.setSelected(true);
            recargarListado();
            // A failed query leaves guiasData null, so an error also leads to disposal in this
            // mode.
            if(guiasData==null || guiasData.size()==0){
                //no mostar la ventana si no existen registros por facturar
                dispose();
                return;
            }
        }

    	// Reached only if no early return happened above.
    	UtilI.showWindow(this, true,890,550);

    }

    /**
     * Builds the whole widget tree: filters and query buttons on top, the guide list in the
     * middle, the detail lines at the bottom. Most widgets report to this dialog as their
     * listener, and the handlers tell them apart by event source.
     */
    private void construirComponentes() {

        grupoTipoVenta = new ButtonGroup();
        menuPopup = new JPopupMenu();
        itemFacturar = new JMenuItem();
        itemDesasignar = new JMenuItem();
        grupoFormato = new ButtonGroup();
        grupoElectronica = new ButtonGroup();
        panelNorte = new JPanel();
        panelOpciones = new JPanel();
        scrollOpciones = new JScrollPane();
        tablaOpciones = new JTable();
        panelOpcionesNorte = new JPanel();
        panelConsulta = new JPanel();
        panelBotonesConsulta = new JPanel();
        btnConsultar = new JButton();
        btnExportar = new JButton();
        panelFormato = new JPanel();
        lblFormato = new JLabel();
        rbCorto = new JRadioButton();
        rbLargo = new JRadioButton();
        lblVacio = new JLabel();
        panelDirecciones = new JPanel();
        chkDirecciones = new JCheckBox();
        scrollFiltros = new JScrollPane();
        panelFiltros = new JPanel();
        btnCliente = new JButton();
        btnPeriodo = new JButton();
        txtCliente = new JTextField();
        comboOrdenamiento = new JComboBox<>();
        txtPeriodo = new JTextField();
        chkPorFacturar = new JCheckBox();
        chkPeriodo = new JCheckBox();
        chkCliente = new JCheckBox();
        lblOrdenamiento = new JLabel();
        chkVendedor = new JCheckBox();
        txtVendedor = new JTextField();
        btnVendedor = new JButton();
        lblModalidad = new JLabel();
        chkSucursal = new JCheckBox();
        txtSucursal = new JTextField();
        btnSucursal = new JButton();
        chkChofer = new JCheckBox();
        txtChofer = new JTextField();
        btnChofer = new JButton();
        chkVehiculo = new JCheckBox();
        txtVehiculo = new JTextField();
        btnVehiculo = new JButton();
        panelTipoVenta = new JPanel();
        rbVenta = new JRadioButton();
        rbTraslado = new JRadioButton();
        rbConsignacion = new JRadioButton();
        rbTodasTipo = new JRadioButton();
        panelElectronica = new JPanel();
        rbElectronica = new JRadioButton();
        rbNoElectronica = new JRadioButton();
        rbTodasElectronica = new JRadioButton();
        lblTipoDoc = new JLabel();
        panelListado = new JPanel();
        scrollListado = new JScrollPane();
        tablaGuias = new JTable();
        panelBotonesListado = new JPanel();
        btnFacturar = new JButton();
        btnTabla = new JButton();
        btnGenerarXml = new JButton();
        btnCambiarFecha = new JButton();
        btnCorregirModalidad = new JButton();
        panelDetalle = new JPanel();
        scrollDetalle = new JScrollPane();
        tablaDetalle = new JTable();

        // Popup items for assigning and unassigning the selected guides; they are enabled or
        // disabled in actualizarHabilitacion.
        itemFacturar.setText("Asignar a factura...");
        itemFacturar.addActionListener(this);
        menuPopup.add(itemFacturar);
        itemDesasignar.setText("Desasignar a factura...");
        itemDesasignar.addActionListener(this);
        menuPopup.add(itemDesasignar);

        // The value 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing releases the dialog instead
        // of only hiding it.
        setDefaultCloseOperation(2);
        setTitle("Listado de Gu\u00edas de Despacho");

        panelNorte.setPreferredSize(new Dimension(770, 510));
        panelNorte.setLayout(new BorderLayout());

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones", 0, 0, null, new Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new Dimension(493, 226));
        panelOpciones.setLayout(new BorderLayout());

        // Right-hand table that receives the report totals after each query; it starts with an
        // empty model.
        scrollOpciones.setPreferredSize(new Dimension(225, 402));
        tablaOpciones.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        scrollOpciones.setViewportView(tablaOpciones);
        panelOpciones.add(scrollOpciones, "East");

        panelOpcionesNorte.setLayout(new BorderLayout());
        panelConsulta.setLayout(new BorderLayout());
        // The value 1 is FlowLayout.CENTER; elsewhere 0 is LEFT and 2 is RIGHT.
        panelBotonesConsulta.setLayout(new FlowLayout(1, 5, 2));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        panelBotonesConsulta.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelBotonesConsulta.add(btnExportar);

        panelConsulta.add(panelBotonesConsulta, "West");

        lblFormato.setText("formato:   ");
        panelFormato.add(lblFormato);

        // Short or long output; the choice is sent to the query and also picks the column-width
        // set in recargarListado.
        grupoFormato.add(rbCorto);
        rbCorto.setSelected(true);
        rbCorto.setText("corto");
        panelFormato.add(rbCorto);

        grupoFormato.add(rbLargo);
        rbLargo.setText("largo");
        panelFormato.add(rbLargo);

        lblVacio.setText("         ");
        panelFormato.add(lblVacio);

        panelConsulta.add(panelFormato, "East");

        chkDirecciones.setText("mostrar direcciones");
        panelDirecciones.add(chkDirecciones);

        panelConsulta.add(panelDirecciones, "Center");

        panelOpcionesNorte.add(panelConsulta, "South");

        scrollFiltros.setBorder(null);

        // AbsoluteLayout places each filter at fixed pixel coordinates, so adding or moving a row
        // means editing the coordinates of its neighbours by hand.
        panelFiltros.setLayout(new AbsoluteLayout());

        btnCliente.setText("...");
        btnCliente.addActionListener(this);
        panelFiltros.add(btnCliente, new AbsoluteConstraints(432, 90, -1, -1));

        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);
        panelFiltros.add(btnPeriodo, new AbsoluteConstraints(315, 63, -1, -1));

        txtCliente.setEditable(false);
        panelFiltros.add(txtCliente, new AbsoluteConstraints(144, 90, 288, -1));

        // The selected index, not the text, is sent to listDispatchGuides as the sort key.
        // Reordering or inserting entries changes the meaning of every index after it. The last
        // entry is a blank string.
        comboOrdenamiento.setModel(new DefaultComboBoxModel<>(new String[]{"N\u00famero", "Fecha Emisi\u00f3n->N\u00famero",
                "Cliente (Nombre)->N\u00famero", "Cliente (RUT)->N\u00famero", "Cliente (Nombre)->O.Compra",
                "Cliente (RUT)->O.Compra", "Cliente (Nombre)->Sucursal Cli->N\u00famero",
                "Cliente (RUT)->Sucursal Cli->N\u00famero", "Cliente (Nombre)->Despacho a->N\u00famero",
                "Cliente (RUT)->Despacho a->N\u00famero", "Cliente (Nombre)->Sucursal Cli->Despacho a->N\u00famero",
                "Cliente (RUT)->Sucursal Cli->Despacho a->N\u00famero", " "}));
        panelFiltros.add(comboOrdenamiento, new AbsoluteConstraints(144, 9, 288, -1));

        txtPeriodo.setEditable(false);
        panelFiltros.add(txtPeriodo, new AbsoluteConstraints(144, 63, 171, -1));

        // This checkbox has no item listener: it is a plain flag read by the query, with no stored
        // value behind it.
        chkPorFacturar.setText("Por Facturar");
        panelFiltros.add(chkPorFacturar, new AbsoluteConstraints(423, 36, -1, -1));

        chkPeriodo.setText("Per\u00edodo Emisi\u00f3n");
        // Each filter checkbox uses an item listener so that ticking it by hand without a chosen
        // value is undone at once.
        chkPeriodo.addItemListener(this);
        panelFiltros.add(chkPeriodo, new AbsoluteConstraints(9, 63, -1, -1));

        chkCliente.setText("Cliente");
        chkCliente.addItemListener(this);
        panelFiltros.add(chkCliente, new AbsoluteConstraints(9, 90, -1, -1));

        lblOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(lblOrdenamiento, new AbsoluteConstraints(27, 9, -1, -1));

        chkVendedor.setText("Vendedor");
        chkVendedor.addItemListener(this);
        panelFiltros.add(chkVendedor, new AbsoluteConstraints(9, 117, -1, -1));

        txtVendedor.setEditable(false);
        panelFiltros.add(txtVendedor, new AbsoluteConstraints(144, 117, 288, -1));

        btnVendedor.setText("...");
        btnVendedor.addActionListener(this);
        panelFiltros.add(btnVendedor, new AbsoluteConstraints(432, 117, -1, -1));

        lblModalidad.setText("Modalidad :");
        panelFiltros.add(lblModalidad, new AbsoluteConstraints(27, 148, -1, -1));

        chkSucursal.setText("Sucursal");
        chkSucursal.addItemListener(this);
        panelFiltros.add(chkSucursal, new AbsoluteConstraints(9, 36, -1, -1));

        txtSucursal.setEditable(false);
        panelFiltros.add(txtSucursal, new AbsoluteConstraints(144, 36, 171, -1));

        btnSucursal.setText("...");
        btnSucursal.addActionListener(this);
        panelFiltros.add(btnSucursal, new AbsoluteConstraints(315, 36, -1, -1));

        chkChofer.setText("Chofer");
        chkChofer.addItemListener(this);
        panelFiltros.add(chkChofer, new AbsoluteConstraints(9, 171, -1, -1));

        txtChofer.setEditable(false);
        panelFiltros.add(txtChofer, new AbsoluteConstraints(144, 171, 288, -1));

        btnChofer.setText("...");
        btnChofer.addActionListener(this);
        panelFiltros.add(btnChofer, new AbsoluteConstraints(432, 171, -1, -1));

        chkVehiculo.setText("Veh\u00edculo");
        chkVehiculo.addItemListener(this);
        panelFiltros.add(chkVehiculo, new AbsoluteConstraints(9, 198, -1, -1));

        txtVehiculo.setEditable(false);
        panelFiltros.add(txtVehiculo, new AbsoluteConstraints(144, 198, 288, -1));

        btnVehiculo.setText("...");
        btnVehiculo.addActionListener(this);
        panelFiltros.add(btnVehiculo, new AbsoluteConstraints(432, 198, -1, -1));

        panelTipoVenta.setLayout(new FlowLayout(0, 5, 1));

        // Mode group. Venta, Traslado and Consignacion each send one true flag to the query.
        // Todas, the default, sends all three as false.
        grupoTipoVenta.add(rbVenta);
        rbVenta.setText("Venta");
        panelTipoVenta.add(rbVenta);

        grupoTipoVenta.add(rbTraslado);
        rbTraslado.setText("Traslado");
        panelTipoVenta.add(rbTraslado);

        grupoTipoVenta.add(rbConsignacion);
        rbConsignacion.setText("Consignaci\u00f3n");
        panelTipoVenta.add(rbConsignacion);

        grupoTipoVenta.add(rbTodasTipo);
        rbTodasTipo.setSelected(true);
        rbTodasTipo.setText("Todas");
        panelTipoVenta.add(rbTodasTipo);

        panelFiltros.add(panelTipoVenta, new AbsoluteConstraints(135, 142, 396, 27));

        panelElectronica.setLayout(new FlowLayout(0, 5, 1));

        // Electronic kind works the same way: todas sends both flags as false.
        grupoElectronica.add(rbElectronica);
        rbElectronica.setText("electr\u00f3nica");
        panelElectronica.add(rbElectronica);

        grupoElectronica.add(rbNoElectronica);
        rbNoElectronica.setText("no electr\u00f3nica");
        panelElectronica.add(rbNoElectronica);

        grupoElectronica.add(rbTodasElectronica);
        rbTodasElectronica.setSelected(true);
        rbTodasElectronica.setText("todas");
        panelElectronica.add(rbTodasElectronica);

        panelFiltros.add(panelElectronica, new AbsoluteConstraints(135, 225, 396, 27));

        lblTipoDoc.setText("Tipo doc :");
        panelFiltros.add(lblTipoDoc, new AbsoluteConstraints(27, 229, -1, -1));

        scrollFiltros.setViewportView(panelFiltros);

        panelOpcionesNorte.add(scrollFiltros, "Center");

        panelOpciones.add(panelOpcionesNorte, "Center");

        panelNorte.add(panelOpciones, "North");

        panelListado.setBorder(BorderFactory.createTitledBorder(null, "Gu\u00edas de Despacho", 0, 0, null, new Color(0, 0, 255)));
        panelListado.setLayout(new BorderLayout());

        tablaGuias.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        // The mouse listener on the guide table handles double clicks, which open the guide's
        // detail view.
        tablaGuias.addMouseListener(this);
        scrollListado.setViewportView(tablaGuias);

        panelListado.add(scrollListado, "Center");

        panelBotonesListado.setLayout(new FlowLayout(2, 5, 1));

        btnFacturar.setText("Facturar");
        btnFacturar.addActionListener(this);
        panelBotonesListado.add(btnFacturar);

        btnTabla.setText("...");
        // This button uses a mouse-press listener rather than an action listener, so the popup can
        // open at the exact press point.
        btnTabla.addMouseListener(this);
        panelBotonesListado.add(btnTabla);

        btnGenerarXml.setText("Generar XML");
        btnGenerarXml.addActionListener(this);
        panelBotonesListado.add(btnGenerarXml);

        btnCambiarFecha.setText("cbiar fecha");
        btnCambiarFecha.addActionListener(this);
        panelBotonesListado.add(btnCambiarFecha);

        btnCorregirModalidad.setText("corr.modalidad");
        btnCorregirModalidad.addActionListener(this);
        panelBotonesListado.add(btnCorregirModalidad);

        panelListado.add(panelBotonesListado, "South");

        panelNorte.add(panelListado, "Center");

        panelDetalle.setBorder(BorderFactory.createTitledBorder(null, "Detalle de Gu\u00eda de Despacho", 0, 0, null,
                new Color(0, 0, 255)));
        panelDetalle.setPreferredSize(new Dimension(468, 102));
        panelDetalle.setLayout(new BorderLayout());

        tablaDetalle.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        scrollDetalle.setViewportView(tablaDetalle);

        panelDetalle.add(scrollDetalle, "Center");

        panelNorte.add(panelDetalle, "South");

        getContentPane().add(panelNorte, "Center");

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent ev){
        if(ev.getSource()==btnConsultar){
            consultar(ev);
        }else if(ev.getSource()==btnExportar){
            exportar(ev);
        }else if(ev.getSource()==btnCliente){
            elegirCliente(ev);
        }else if(ev.getSource()==btnPeriodo){
            elegirPeriodo(ev);
        }else if(ev.getSource()==btnVendedor){
            elegirVendedor(ev);
        }else if(ev.getSource()==btnSucursal){
            elegirSucursal(ev);
        }else if(ev.getSource()==btnChofer){
            elegirChofer(ev);
        }else if(ev.getSource()==btnVehiculo){
            elegirVehiculo(ev);
        }else if(ev.getSource()==btnFacturar){
            abrirGuiasSeleccionadas(ev);
        }else if(ev.getSource()==btnGenerarXml){
            generarXml(ev);
        }else if(ev.getSource()==btnCambiarFecha){
            cambiarFechaGuias(ev);
        }else if(ev.getSource()==btnCorregirModalidad){
            corregirModalidad(ev);
        }else if(ev.getSource()==itemFacturar){
            facturarSeleccion(ev);
        }else if(ev.getSource()==itemDesasignar){
            desfacturarSeleccion(ev);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ev){
        if(ev.getSource()==chkPeriodo){
            onPeriodoCambiado(ev);
        }else if(ev.getSource()==chkCliente){
            onClienteCambiado(ev);
        }else if(ev.getSource()==chkVendedor){
            onVendedorCambiado(ev);
        }else if(ev.getSource()==chkSucursal){
            onSucursalCambiada(ev);
        }else if(ev.getSource()==chkChofer){
            onChoferCambiado(ev);
        }else if(ev.getSource()==chkVehiculo){
            onVehiculoCambiado(ev);
        }
    }

    @Override
    public void mouseClicked(MouseEvent ev){
        if(ev.getSource()==tablaGuias){
            onClickTabla(ev);
        }
    }

    @Override
    public void mouseEntered(MouseEvent ev){
    }

    @Override
    public void mouseExited(MouseEvent ev){
    }

    @Override
    public void mousePressed(MouseEvent ev){
        if(ev.getSource()==btnTabla){
            mostrarMenuContextual(ev);
        }
    }

    @Override
    public void mouseReleased(MouseEvent ev){
    }

    /**
     * The picker's choice is read right after it is constructed. A null result means no choice and
     * leaves the current seller filter untouched.
     */
    private void elegirVendedor(ActionEvent ev) {
        SellerSelectionDialog dlg=new SellerSelectionDialog(this, true);
        if(dlg.getSelected()==null){
            return;
        }
        // The value is stored before the box is ticked, so the item event this triggers finds a
        // non-null seller and keeps the tick.
        this.vendedor=(Seller)dlg.getSelected();
        txtVendedor.setText(this.vendedor.employee.name);
        chkVendedor.setSelected(true);
    }

    /**
     * Fires on both ticking and unticking. It only forces the box off, and only while no seller
     * has ever been chosen.
     */
    private void onVendedorCambiado(ItemEvent ev) {
        if(this.vendedor==null){
            chkVendedor.setSelected(false);
        }
    }

    /**
     * Called by the table selection listener. It maps the selected row to a guide number in column
     * 2 of guiasData and to the extra value "Tipo", then loads that guide unless it is already
     * cached. For example, reselecting row 3 showing number 1500 of the same type returns without
     * a data-access call.
     */
    final void onSeleccionCambiada() {
        int indice=tablaGuias.getSelectedRow();
        if(indice==-1){
            // With no selection the cache is cleared and the detail table is refilled with null
            // lines, so no stale lines stay on screen.
            guiaSeleccionada=null;
            llenarDetalle();
            return;
        }
        int numero=(Integer)guiasData.get(indice,2);
        int tipo=(Integer)guiasData.getExtra(indice,"Tipo");
        // Both the number and the type must match, because the same number can appear under
        // different types.
        if(guiaSeleccionada!=null && guiaSeleccionada.number==numero && guiaSeleccionada.tipo==tipo){
            return;
        }
        try{
            guiaSeleccionada=AppContext.DataAccess.getDispatchGuide(AppContext.Session, (long)numero,tipo);
        }catch(Exception ex){
            // On a load failure the cache and the detail table are cleared before the error is
            // shown, so the detail never shows a guide other than the selected one.
            guiaSeleccionada=null;
            llenarDetalle();
            UtilI.showError(this, ex);
            return;
        }
        llenarDetalle();
    }

    private void llenarDetalle() {
        // Passes null lines when no guide is cached; that is how the detail table gets emptied.
        InvoiceHelper.loadDetailTable(this, tablaDetalle, guiaSeleccionada!=null? guiaSeleccionada.getLines() : null, true);
    }

    /**
     * Acts on the cached guide, not on the row under the cursor. This works because the first
     * click of a double click has already changed the selection and loaded that guide.
     */
    private void onClickTabla(MouseEvent ev) {
        if(ev.getClickCount()!=2){
            return;
        }
        if(guiaSeleccionada==null){
            return;
        }
        new DetailSelectionPanel(this,false,guiaSeleccionada.number,guiaSeleccionada.tipo);
    }

    /**
     * Reachable only while guiasData is non-null, since actualizarHabilitacion disables the button
     * until a query succeeds.
     */
    private void exportar(ActionEvent ev) {
        try {
            guiasData.exportar(this, "Informe_ListadoGuiasEmitidas.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void onClienteCambiado(ItemEvent ev) {
        if(this.cliente==null){
            chkCliente.setSelected(false);
        }
    }


    /**
     * Same guard as the other filter checkboxes: a tick without a chosen period is reverted.
     */
    private void onPeriodoCambiado(ItemEvent ev) {
        if(periodo==null){
            chkPeriodo.setSelected(false);
        }
    }

    /**
     * The current period is handed to the picker as its starting value; a null result keeps the
     * previous period.
     */
    private void elegirPeriodo(ActionEvent ev) {
        VObtPeriodo dlg=new VObtPeriodo(this,null,periodo);
        if(dlg.get()==null){
            return;
        }
        periodo=dlg.get();
        txtPeriodo.setText(""+periodo);
        chkPeriodo.setSelected(true);
    }

    private void consultar(ActionEvent ev) {
        recargarListado();
    }

    /**
     * Builds the query from the ticked filters only. Each ticked box is guaranteed a non-null
     * stored value by the item listeners, so the id reads below do not meet null. For example,
     * with only Cliente ticked and client id 57, the call receives cliente=57 and -1 or null for
     * every other filter. On failure the previous result and tables stay as they were.
     */
    private void recargarListado() {
        int cliente=-1;
        Periodo periodo=null;
        if(chkCliente.isSelected()){
            cliente=this.cliente.id;
        }
        if(chkPeriodo.isSelected()){
            periodo=this.periodo;
        }
        int vendedor=-1;
        if(chkVendedor.isSelected()){
            vendedor=this.vendedor.employee.id;
        }
        int sucursal=-1;
        if(chkSucursal.isSelected()){
            sucursal=this.sucursal.id;
        }
        int vehiculo=-1;
        if(chkVehiculo.isSelected()){
            vehiculo=this.vehiculo.id;
        }
        int chofer=-1;
        if(chkChofer.isSelected()){
            chofer=this.chofer.id;
        }
        try{
            // The sort key is the combo index, and the -1L argument is always fixed. The sale-mode
            // and electronic flags are passed as separate booleans, as set up in
            // construirComponentes.
            guiasData=AppContext.ReportService.listDispatchGuides(AppContext.Session, comboOrdenamiento.getSelectedIndex(), cliente, periodo, vendedor, rbVenta.isSelected(), rbTraslado.isSelected(), rbConsignacion.isSelected(), chkPorFacturar.isSelected(),-1L, sucursal, vehiculo, chofer, chkDirecciones.isSelected(), rbCorto.isSelected(), rbElectronica.isSelected(), rbNoElectronica.isSelected());
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        // There is one width per column: 10 for short, 12 for short with addresses, 13 for long
        // and 15 for long with addresses. Each array's length has to match the columns the report
        // returns for that combination of format and address options.
        if(rbCorto.isSelected()){
            if(chkDirecciones.isSelected()==true){
                 int[] anchos={7,10,8,4,27,11,12,9,14,11,20,20};
                 UtilI.fillTable(tablaGuias, anchos,guiasData,740);
            }else{
                int[] anchos={7,10,8,4,27,11,12,9,14,11};
                UtilI.fillTable(tablaGuias, anchos,guiasData,740);
            }

        }else{
            if(chkDirecciones.isSelected()==true){
                int[] anchos={7,10,8,4,27,11,12,9,14,11,16,16,16,20,20};
                UtilI.fillTable(tablaGuias, anchos,guiasData,740);
            }else{
                int[] anchos={7,10,8,4,27,11,12,9,14,11,16,16,16};
                UtilI.fillTable(tablaGuias, anchos,guiasData,740);
            }

        }
        //desplazar al final del listado
        scrollListado.getViewport().setViewPosition(new Point(0,1000000));

        // The totals table has two columns, filled from the totals part of the same result.
        int[] anchos={60,40};
        UtilI.fillTable(tablaOpciones, anchos, guiasData.getInfTotales());

        // Runs last, because the Export button depends on the guiasData just assigned.
        actualizarHabilitacion();
    }

    /**
     * The selected object is cast to Client and stored before the box is ticked, so the item
     * listener keeps the tick.
     */
    private void elegirCliente(ActionEvent ev) {
        ClientSelectDialog dlg=new ClientSelectDialog(this, true);
        if(dlg.getResult()==null){
            return;
        }
        cliente=(Client)(dlg.getResult());
        txtCliente.setText(cliente.name);
        chkCliente.setSelected(true);
    }

    private void onSucursalCambiada(ItemEvent ev) {
        if(this.sucursal==null){
            chkSucursal.setSelected(false);
        }
    }

    /**
     * Same pattern: the branch is stored first, then shown by name, and only then is its checkbox
     * ticked.
     */
    private void elegirSucursal(ActionEvent ev) {
        SeleccionSucursalDialog dlg=new SeleccionSucursalDialog(this, true);
        if(dlg.obtenerSucursal()==null){
            return;
        }
        this.sucursal=(Sucursal)dlg.obtenerSucursal();
        txtSucursal.setText(this.sucursal.nombre);
        chkSucursal.setSelected(true);
    }

    /**
     * Turns each selected row into a CreditNote holding the guide number from column 2 and the
     * extra value "tipo". The list is handed to a non-modal InvoiceDialog3, so this dialog stays
     * usable while the invoice is edited.
     */
    private void abrirGuiasSeleccionadas(ActionEvent ev) {
        int[] seleccion=UtilI.getSelectedRows(tablaGuias);
        Vector nuevaSeleccion=new Vector();
        for(int i=0;i<seleccion.length;i++){
            int fila=seleccion[i];
            int documento=guiasData.getInt(fila, 2);
            int tipo=guiasData.getExtraInt(fila,"tipo");
            nuevaSeleccion.add(new CreditNote(documento, tipo));
        }
        
        new InvoiceDialog3(this, false,nuevaSeleccion);
    }

    /**
     * Collects the selected guides, asks the user to pick an invoice, then assigns the guides to
     * it. A record id of -1 from the picker means nothing was picked and stops here. The
     * confirmation answer does not cancel anything: answering no still assigns the guides, only
     * with the flag passed as false.
     */
    private void facturarSeleccion(ActionEvent ev) {
        int[] seleccion=UtilI.getSelectedRows(tablaGuias);
        Vector nuevaSeleccion=new Vector();
        for(int i=0;i<seleccion.length;i++){
            int fila=seleccion[i];
            int documento=guiasData.getInt(fila, 2);
            int tipo=guiasData.getExtraInt(fila,"tipo");
            nuevaSeleccion.add(new CreditNote(documento, tipo));
        }
        SalesInvoiceDialog dlg= new SalesInvoiceDialog(this,true);
        if(dlg.getRecordId()==-1){
            return;
        }
        CreditNote factura=new CreditNote(dlg.getRecordId(),dlg.getInvoiceNumber(),dlg.getDocType());
        boolean actualizar=UtilI.confirm(this, "Marcar todas como facturadas?");
        try{
            AppContext.DataAccess.assignGuidesToInvoice(AppContext.Session, nuevaSeleccion, factura.id,actualizar);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        // The list is reloaded so that the pending-invoicing state shows the change; on failure
        // the method returns before reloading.
        recargarListado();
    }

    /**
     * Mirrors facturarSeleccion but unassigns. Again, the confirmation only sets the flag and
     * never aborts the call.
     */
    private void desfacturarSeleccion(ActionEvent ev) {
        int[] seleccion=UtilI.getSelectedRows(tablaGuias);
        Vector nuevaSeleccion=new Vector();
        for(int i=0;i<seleccion.length;i++){
            int fila=seleccion[i];
            int documento=guiasData.getInt(fila, 2);
            int tipo=guiasData.getExtraInt(fila,"tipo");
            nuevaSeleccion.add(new CreditNote(documento, tipo));
        }
        SalesInvoiceDialog dlg= new SalesInvoiceDialog(this,true);
        if(dlg.getRecordId()==-1){
            return;
        }
        CreditNote factura=new CreditNote(dlg.getRecordId(),dlg.getInvoiceNumber(),dlg.getDocType());
        boolean actualizar=UtilI.confirm(this, "Marcar todas como NO facturadas?");
        try{
            AppContext.DataAccess.unassignGuidesFromInvoice(AppContext.Session, nuevaSeleccion, factura.id,actualizar);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        recargarListado();
    }

    /**
     * The coordinates are relative to the pressed component, which is btnTabla, so the popup opens
     * at the press point.
     */
    private void mostrarMenuContextual(MouseEvent ev) {
        menuPopup.show(ev.getComponent(), ev.getX(),ev.getY());
    }

    /**
     * Same guard pattern as the other filters: a tick without a chosen driver is reverted.
     */
    private void onChoferCambiado(ItemEvent ev) {
        if(this.chofer==null){
            chkChofer.setSelected(false);
        }
    }

    /**
     * The chosen Employee is stored as the driver and its name is shown before its checkbox is
     * ticked.
     */
    private void elegirChofer(ActionEvent ev) {
        EmployeeSelectDialog dlg=new EmployeeSelectDialog(this, true, true);
        if(dlg.getSelectedEmployee()==null){
            return;
        }
        this.chofer=dlg.getSelectedEmployee();
        txtChofer.setText(this.chofer.name);
        chkChofer.setSelected(true);
    }

    private void onVehiculoCambiado(ItemEvent ev) {
        if(this.vehiculo==null){
            chkVehiculo.setSelected(false);
        }
    }

    /**
     * The text field shows the vehicle's string form, because no specific field is read.
     */
    private void elegirVehiculo(ActionEvent ev) {
        VehicleSelectDialogSimple dlg=new VehicleSelectDialogSimple(this, true);
        if(dlg.getSelectedVehicle()==null){
            return;
        }
        this.vehiculo=(Vehicle2)dlg.getSelectedVehicle();
        txtVehiculo.setText(""+this.vehiculo);
        chkVehiculo.setSelected(true);
    }

    private void generarXml(ActionEvent ev) {

    }

    /**
     * The selection is collected before the date prompt, so the rows acted on are those selected
     * when the button was pressed. A null date means the prompt was cancelled.
     */
    private void cambiarFechaGuias(ActionEvent ev) {
        Vector seleccion=guiasSeleccionadas();
        VObtFecha dlg=new VObtFecha(this, true);
        if(dlg.get()==null){
            return;
        }
        Fecha dia=dlg.get();
        try{
            AppContext.DataAccess.changeDate(AppContext.Session,seleccion,dia);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
    }

    /**
     * Maps the chosen option to a modality constant: index 0 keeps the default MODALIDAD_VENTA, 1
     * gives TRASLADO_EXTERNO and 2 gives CONSIGNACION. An index of -1 means nothing was chosen.
     * The list is reloaded only after the change succeeds.
     */
    private void corregirModalidad(ActionEvent ev) {
        Vector seleccion=guiasSeleccionadas();
        String[] opciones={"VENTA","TRASLADO EXTERNO","CONSIGNACIÓN"};
        VObtCualquierCosa dlg=new VObtCualquierCosa(this, true, opciones);
        if(dlg.getISel()==-1){
            return;
        }
        int indice=dlg.getISel();
        int modalidad=DispatchGuide.MODALIDAD_VENTA;
        if(indice==1){
            modalidad=DispatchGuide.MODALIDAD_TRASLADO_EXTERNO;
        }else if(indice==2){
            modalidad=DispatchGuide.MODALIDAD_CONSIGNACION;
        }
        
        try{
            AppContext.DataAccess.changeModality(AppContext.Session, seleccion, modalidad);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        recargarListado();
    }

    /**
     * Builds the same number and type pairs as the loops in the invoicing handlers, here through
     * the no-argument constructor and its number and type fields. With no selected rows it returns
     * an empty Vector.
     */
    private Vector guiasSeleccionadas() {
        Vector seleccion=new Vector();
        int[] filas=UtilI.getSelectedRows(tablaGuias);
        for(int i=0;i<filas.length;i++){
            int fila=filas[i];
            CreditNote nota=new CreditNote();
            nota.number=guiasData.getInt(fila, 2);
            nota.type=guiasData.getExtraInt(fila,"tipo");
            seleccion.add(nota);
        }
        return seleccion;
    }

    /**
     * Swing components are all created in construirComponentes. They are null before that call,
     * which is why iniciar runs it first.
     */
    private javax.swing.JButton btnChofer;
    private javax.swing.JButton btnCliente;
    private javax.swing.JButton btnConsultar;
    private javax.swing.JButton btnPeriodo;
    private javax.swing.JButton btnFacturar;
    private javax.swing.JButton btnExportar;
    private javax.swing.JButton btnGenerarXml;
    private javax.swing.ButtonGroup grupoFormato;
    private javax.swing.ButtonGroup grupoTipoVenta;
    private javax.swing.ButtonGroup grupoElectronica;
    private javax.swing.JButton btnTabla;
    private javax.swing.JButton btnCorregirModalidad;
    private javax.swing.JButton btnCambiarFecha;
    private javax.swing.JButton btnSucursal;
    private javax.swing.JButton btnVehiculo;
    private javax.swing.JButton btnVendedor;
    private javax.swing.JComboBox comboOrdenamiento;
    private javax.swing.JCheckBox chkChofer;
    private javax.swing.JCheckBox chkCliente;
    private javax.swing.JCheckBox chkDirecciones;
    private javax.swing.JCheckBox chkPeriodo;
    private javax.swing.JCheckBox chkPorFacturar;
    private javax.swing.JCheckBox chkSucursal;
    private javax.swing.JCheckBox chkVehiculo;
    private javax.swing.JCheckBox chkVendedor;
    private javax.swing.JLabel lblOrdenamiento;
    private javax.swing.JLabel lblModalidad;
    private javax.swing.JLabel lblFormato;
    private javax.swing.JLabel lblVacio;
    private javax.swing.JLabel lblTipoDoc;
    private javax.swing.JPanel panelNorte;
    private javax.swing.JPanel panelFormato;
    private javax.swing.JPanel panelTipoVenta;
    private javax.swing.JPanel panelDirecciones;
    private javax.swing.JPanel panelElectronica;
    private javax.swing.JPanel panelOpciones;
    private javax.swing.JPanel panelFiltros;
    private javax.swing.JPanel panelListado;
    private javax.swing.JPanel panelDetalle;
    private javax.swing.JPanel panelConsulta;
    private javax.swing.JPanel panelBotonesListado;
    private javax.swing.JPanel panelOpcionesNorte;
    private javax.swing.JPanel panelBotonesConsulta;
    private javax.swing.JScrollPane scrollOpciones;
    private javax.swing.JScrollPane scrollDetalle;
    private javax.swing.JScrollPane scrollFiltros;
    private javax.swing.JMenuItem itemFacturar;
    private javax.swing.JMenuItem itemDesasignar;
    private javax.swing.JPopupMenu menuPopup;
    private javax.swing.JRadioButton rbConsignacion;
    private javax.swing.JRadioButton rbCorto;
    private javax.swing.JRadioButton rbLargo;
    private javax.swing.JRadioButton rbElectronica;
    private javax.swing.JRadioButton rbNoElectronica;
    private javax.swing.JRadioButton rbTodasElectronica;
    private javax.swing.JRadioButton rbTraslado;
    private javax.swing.JRadioButton rbVenta;
    private javax.swing.JRadioButton rbTodasTipo;
    private javax.swing.JScrollPane scrollListado;
    private javax.swing.JTable tablaDetalle;
    private javax.swing.JTable tablaGuias;
    private javax.swing.JTable tablaOpciones;
    private javax.swing.JTextField txtChofer;
    private javax.swing.JTextField txtCliente;
    private javax.swing.JTextField txtPeriodo;
    private javax.swing.JTextField txtSucursal;
    private javax.swing.JTextField txtVehiculo;
    private javax.swing.JTextField txtVendedor;
}
