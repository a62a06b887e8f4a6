/*
 * Shows a Swing dialog that views, adds, edits and deletes one client contact record (Contacto),
 * reading and writing it through AppContext.DataAccess. A four-value state field drives the flow.
 * init either loads a stored contact or prepares a new one through prepararAlta. actualizarEstado
 * then enables controls for the current state and narrows them with Permiso checks, and handlers
 * that change the state or a field it depends on call it again. The field contacto is the one
 * record shared by every handler; picked values are written into it at once, so cancelling reloads
 * it from storage or blanks it. When built with cerrarAlTerminar set, the dialog disposes itself
 * as soon as it leaves the adding state, for example after a save, and the caller reads the saved
 * record from getResultado.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.ClientSummary;
import facturacion.ent.Contacto;
import facturacion.ent.Seller;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class ContactoClienteDialog extends javax.swing.JDialog implements ActionListener {

    /**
     * 
     * Contructor con argumentos para centrar el dialogo respecto a otro en
     * particular
     * 
     */
    public ContactoClienteDialog(JDialog owner,
	    boolean modal,
	    int cid, boolean cerrar, int clienteId) {
	super(owner,modal);
	// Must be set before init runs, because init and actualizarEstado read it to decide between
	// showing the dialog and disposing it.
	cerrarAlTerminar = cerrar;
	init(cid, clienteId);
    }
    /**
     * 
     * Contructor con argumentos para centrar el dialogo respecto a otro en
     * particular
     * 
     */
    public ContactoClienteDialog(javax.swing.JFrame frame, boolean modal) {
	super(frame,modal);
	// Passing -1 for both ids loads nothing, so init goes through prepararAlta(-1), which opens
	// client selection for a new contact.
	init(-1, -1);
    }

    // VARIABLES DE LA CLASE
    private int estado = ESTADO_VISUALIZAR;
    /**
     * Seller chosen in the seller search or found for the session employee in prepararAlta; what
     * guardar stores is contacto.sellerId.
     */
    private Seller vendedor;
    /**
     * Record being shown or edited; handlers write picked values into it directly, and
     * cargarContacto(-1) swaps in a new blank object.
     */
    private Contacto contacto = new Contacto();
    /**
     * When true the dialog disposes itself once the state is no longer ESTADO_AGREGAR, for example
     * right after a save turns it into ESTADO_MODIFICAR.
     */
    private boolean cerrarAlTerminar = false;
    /**
     * Stays null until guardar succeeds; then it holds the saved contacto for getResultado.
     */
    private Object resultado = null;
    // FIN DE LAS VARIABLES DE LA CLASE

    private boolean init(int cid, int clienteId) {

	// Components must exist before cargarContacto and prepararAlta write into the fields.
	initComponents();
	if (cid != -1) {
	    // A contact that cannot be loaded or may not be viewed falls back to the adding path below
	    // by resetting cid to -1.
	    if (cargarContacto(cid)) {
		estado = ESTADO_MODIFICAR;
	    } else {
		cid  = -1;
	    }
	}
	if (cid == -1) {
	    // In closing mode the given client id goes to prepararAlta; otherwise -1 makes it open
	    // client selection. prepararAlta sets ESTADO_AGREGAR in both branches.
	    if (cerrarAlTerminar) {
		prepararAlta(clienteId);
	    } else {
		estado = ESTADO_VISUALIZAR;
		prepararAlta(-1);
	    }
	}
	actualizarEstado();
	// In closing mode a loaded contact leaves the state at ESTADO_MODIFICAR, which
	// actualizarEstado has already answered by disposing the dialog, so it is not shown.
	if (cerrarAlTerminar && estado != ESTADO_AGREGAR) {
	    return false;
	}
	UtilI.showWindow(this);
	return true;
    }
    // ACTUALIZA EL ESTADO/HABILITACION DE CONTROLES
    private void actualizarEstado() {

	// CASO: CERRAR AL TERMINAR
	if (cerrarAlTerminar == true  &&
		estado != ESTADO_AGREGAR) {
	    // Hiding and disposing here is how closing mode ends after a save, a delete or a cancel;
	    // the remaining enablement is skipped.
	    this.setVisible(false);
	    this.dispose();
	    return;
	}
	// HABILITACIONES POR ESTADO
	agregar.setEnabled((estado == ESTADO_VISUALIZAR || estado == ESTADO_MODIFICAR));
	modificar.setEnabled(estado == ESTADO_MODIFICAR);
	eliminar.setEnabled(estado == ESTADO_MODIFICAR);
	guardar.setEnabled(estado == ESTADO_AGREGAR || estado == ESTADO_EDITANDO);
	cancelar.setEnabled(estado == ESTADO_AGREGAR || estado == ESTADO_EDITANDO);
	buscarFecha.setEnabled(estado == ESTADO_AGREGAR || estado == ESTADO_EDITANDO);
	buscarVendedor.setEnabled(estado == ESTADO_AGREGAR || estado == ESTADO_EDITANDO);
	// sellerId 1 is the value onLimpiarVendedor and guardar use for no seller, so with 1 or less
	// there is nothing to clear and the button stays off.
	limpiarCliente.setEnabled((estado == ESTADO_AGREGAR || estado == ESTADO_EDITANDO) && contacto.sellerId > 1);

	buscarCliente.setEnabled(estado == ESTADO_AGREGAR || estado == ESTADO_EDITANDO);
	buscarModo.setEnabled(estado == ESTADO_AGREGAR || estado == ESTADO_EDITANDO);
	buscarVendedor.setEnabled(estado == ESTADO_AGREGAR || estado == ESTADO_EDITANDO);
	areaObs.setEditable(estado == ESTADO_AGREGAR || estado == ESTADO_EDITANDO);
	buscarFechaProx.setEnabled(estado == ESTADO_AGREGAR || 	estado == ESTADO_EDITANDO);
	// The clear buttons for next date and next mode only enable when there is something to clear:
	// a non-null fechaProx or a modoProxId above 0.
	limpiarFechaProx.setEnabled((estado == ESTADO_AGREGAR || estado == ESTADO_EDITANDO) && contacto.fechaProx != null);
	buscarModoProx.setEnabled(estado == ESTADO_AGREGAR || estado == ESTADO_EDITANDO);

	limpiarModoProx.setEnabled((estado == ESTADO_AGREGAR || estado == ESTADO_EDITANDO) && contacto.modoProxId > 0);
	// Viewing client data needs a state other than ESTADO_VISUALIZAR and a clienteId above 1.
	verDatos.setEnabled(estado != ESTADO_VISUALIZAR && contacto.clienteId > 1);
	// PERMISOS DE VISUALIZACION
	if (!Permiso.ok(806)) {
	    // CASO: CONTACTO CARGADO
	    if (estado == ESTADO_MODIFICAR) {
		// Without permission 806, a loaded contact may be changed or deleted with 818 and a set
		// date, or by its own seller holding 805, or 809 with a set date; otherwise both buttons
		// are turned off after the state rules above.
		boolean permitido = false;
		if (Permiso.ok(806)) {
		    permitido = true;
		} else if (Permiso.ok(818) &&
			contacto.fecha != null) {
		    permitido = true;
		} else if (AppContext.Session.idEmpleado == contacto.sellerId &&
			(Permiso.ok(805) ||
				(Permiso.ok(809) &&
					contacto.fecha != null))) {
		    permitido = true;
		}
		if (!permitido) {
		    modificar.setEnabled(false);
		    eliminar.setEnabled(false);
		}
	    } else if (!Permiso.ok(818)) {
		// Outside ESTADO_MODIFICAR, lacking 818 locks the seller so it cannot be picked or
		// cleared; lacking both 805 and 809 as well also turns off Agregar.
		buscarVendedor.setEnabled(false);
		limpiarCliente.setEnabled(false);
		if (!Permiso.ok(805) &&
			!Permiso.ok(809)) {
		    agregar.setEnabled(false);
		}
	    }
	}
    }
    // INICIALIZA LA CLASE CARGANDO CONTACTO EXISTENTE
    private boolean cargarContacto(final int cid) {

	// CASO: VACIO
	if (cid == -1) {
	    // The empty case swaps in a blank Contacto and clears the fields of its modes, next date and
	    // observations; the other text fields keep whatever they showed until the caller overwrites them.
	    contacto = new Contacto();
	    campoModo.setText(""); campoModoProx.setText(""); campoFechaProx.setText("");
	    areaObs.setText("");
	    UtilI.enableComponents(this, true);
	    return false;
	}
	// CASO: EXISTE
	String vendedorName = "", nombre = "", modoProxName = "", modoName= "";
	Contacto c;
	// Today's date comes from the data layer and is compared with the contact date in the
	// permission check below.
	Fecha hoy;
	// All names are fetched inside this try block, so any data access failure aborts the load
	// before contacto or any field is changed.
	try {
	    // CONTACTO
	    c = AppContext.DataAccess.findContacto(AppContext.Session, cid);
	    if (c == null) {
		UtilI.showMessage(this, "YA NO EXISTE contacto referenciado.");
		return false;
	    }
	    // VENDEDOR
	    if (c.sellerId > 1) {
		// A sellerId of 1 or below means no seller, so the name stays empty.
		vendedorName = AppContext.DataAccess.getSellerName(AppContext.Session, c.sellerId);
	    }
	    // GUARDAMOS EL NOMBRE DEL CLIENTE GESTIONADO
	    nombre = AppContext.DataAccess.getClientName(AppContext.Session, c.clienteId);
	    // MODO DE CONTACTO REALIZADO
	    modoName = AppContext.DataAccess.getModoName(AppContext.Session, c.modoId);
	    // MODO DE PROXIMA CONTACTO
	    if (c.modoProxId != 0) {
		// modoProxId 0 means no next mode, leaving its name empty.
		modoProxName = AppContext.DataAccess.getModoName(AppContext.Session, c.modoProxId);
	    }
	    // FECHA ACTUAL
	    hoy = AppContext.DataAccess.getCurrentDate(AppContext.Session);
	} catch(Exception e) {
	    UtilI.showError(this, e);
	    return false;
	}
	// PERMISOS DE VISUALIZACION
	if (!Permiso.ok(806) &&
		!Permiso.ok(807)) {
	    // Without 806 or 807 the contact is visible only with 818 and a date equal to today, or
	    // when the session employee is its seller and holds 819, 805, or 809 with today's date.
	    // For example, a seller holding only 809 can open their own contact dated today but is
	    // refused for one dated the day before.
	    boolean permitido = false;
	    if (Permiso.ok(818) &&
		    c.fecha.compareTo(hoy) == 0) {
		permitido = true;
	    }
	    if (AppContext.Session.idEmpleado == c.sellerId &&
		    (Permiso.ok(819) ||
			    Permiso.ok(805) ||
			    (Permiso.ok(809) &&
				    c.fecha.compareTo(hoy) == 0))) {
		permitido = true;
	    }
	    if (!permitido) {
		UtilI.showMessage(this, "No tiene permiso para consultar esta gestión.");
		return false;
	    }
	}
	// CARGAMOS LOS DATOS A MOSTRAR
	contacto = c;
	// The loaded record replaces contacto only after every check passes, so a refused load leaves
	// the previous record and fields untouched.
	campoFecha.setText(""+c.fecha);
	campoVendedor.setText(vendedorName);
	campoCliente.setText(nombre);
	campoModo.setText(modoName);
	areaObs.setText(Util.toDisplayText(c.observaciones));
	// Cleared first so a contact without fechaProx does not keep the previous contact's next date.
	campoFechaProx.setText("");
	if (c.fechaProx != null) {
	    campoFechaProx.setText(""+c.fechaProx);
	}
	campoModoProx.setText(modoProxName);
	return true;
    }
    // INICIALIZACION COMPUNENTES
    private void initComponents() {//GEN-BEGIN:initComponents
	// Builds all components on absolute layouts with fixed coordinates; each button registers this
	// dialog as its listener, so their clicks all go through actionPerformed.
	panelPrincipal = new javax.swing.JPanel();
        etiquetaVendedor = new javax.swing.JLabel();
        campoVendedor = new javax.swing.JTextField();
        etiquetaCliente = new javax.swing.JLabel();
        campoCliente = new javax.swing.JTextField();
        etiquetaFechaProx = new javax.swing.JLabel();
        panelBotones = new javax.swing.JPanel();
        eliminar = new javax.swing.JButton();
        agregar = new javax.swing.JButton();
        modificar = new javax.swing.JButton();
        guardar = new javax.swing.JButton();
        cancelar = new javax.swing.JButton();
        etiquetaObs = new javax.swing.JLabel();
        campoFechaProx = new javax.swing.JTextField();
        buscarCliente = new javax.swing.JButton();
        buscarVendedor = new javax.swing.JButton();
        etiquetaFecha = new javax.swing.JLabel();
        campoFecha = new javax.swing.JTextField();
        buscarFecha = new javax.swing.JButton();
        buscarFechaProx = new javax.swing.JButton();
        scrollObs = new javax.swing.JScrollPane();
        areaObs = new javax.swing.JTextArea();
        etiquetaModoProx = new javax.swing.JLabel();
        campoModoProx = new javax.swing.JTextField();
        buscarModoProx = new javax.swing.JButton();
        etiquetaModo = new javax.swing.JLabel();
        campoModo = new javax.swing.JTextField();
        buscarModo = new javax.swing.JButton();
        limpiarModoProx = new javax.swing.JButton();
        limpiarCliente = new javax.swing.JButton();
        limpiarFechaProx = new javax.swing.JButton();
        verDatos = new javax.swing.JButton();

        // Closing the window disposes it, leaving resultado as it was for getResultado.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Contacto con Cliente");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        etiquetaVendedor.setText("Vendedor");
        panelPrincipal.add(etiquetaVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

        campoVendedor.setEditable(false);
        panelPrincipal.add(campoVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, 288, -1));

        etiquetaCliente.setText("Cliente");
        panelPrincipal.add(etiquetaCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

        campoCliente.setEditable(false);
        panelPrincipal.add(campoCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 81, 288, -1));

        etiquetaFechaProx.setText("Fecha próx.Contacto");
        panelPrincipal.add(etiquetaFechaProx, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 324, -1, -1));

        eliminar.setText("Eliminar");
        eliminar.addActionListener(this);
        panelBotones.add(eliminar);

        agregar.setText("Agregar");
        agregar.addActionListener(this);
        panelBotones.add(agregar);

        modificar.setText("Modificar");
        modificar.addActionListener(this);
        panelBotones.add(modificar);

        guardar.setText("Guardar");
        guardar.addActionListener(this);
        panelBotones.add(guardar);

        cancelar.setText("Cancelar");
        cancelar.addActionListener(this);
        panelBotones.add(cancelar);

        panelPrincipal.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 405, 549, 36));

        etiquetaObs.setText("Obs");
        panelPrincipal.add(etiquetaObs, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 135, -1, -1));

        campoFechaProx.setEditable(false);
        panelPrincipal.add(campoFechaProx, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 324, 99, -1));

        buscarCliente.setText("...");
        buscarCliente.addActionListener(this);
        panelPrincipal.add(buscarCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 81, -1, -1));

        buscarVendedor.setText("...");
        buscarVendedor.addActionListener(this);
        panelPrincipal.add(buscarVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 54, -1, -1));

        etiquetaFecha.setText("Fecha");
        panelPrincipal.add(etiquetaFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        campoFecha.setEditable(false);
        panelPrincipal.add(campoFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, 99, -1));

        buscarFecha.setText("...");
        buscarFecha.addActionListener(this);
        panelPrincipal.add(buscarFecha, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 27, -1, -1));

        buscarFechaProx.setText("...");
        buscarFechaProx.addActionListener(this);
        panelPrincipal.add(buscarFechaProx, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 324, -1, -1));

        areaObs.setColumns(20);
        areaObs.setFont(new java.awt.Font("Monospaced", 0, 12));
        areaObs.setRows(5);
        scrollObs.setViewportView(areaObs);

        panelPrincipal.add(scrollObs, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 135, 405, 180));

        etiquetaModoProx.setText("Modo próx.Contacto");
        panelPrincipal.add(etiquetaModoProx, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 351, -1, -1));

        campoModoProx.setEditable(false);
        panelPrincipal.add(campoModoProx, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 351, 288, -1));

        buscarModoProx.setText("...");
        buscarModoProx.addActionListener(this);
        panelPrincipal.add(buscarModoProx, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 351, -1, -1));

        etiquetaModo.setText("Modo Contacto");
        panelPrincipal.add(etiquetaModo, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, -1, -1));

        campoModo.setEditable(false);
        panelPrincipal.add(campoModo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 108, 288, -1));

        buscarModo.setText("...");
        buscarModo.addActionListener(this);
        panelPrincipal.add(buscarModo, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 108, -1, -1));

        limpiarFechaProx.setText("x");
        limpiarFechaProx.addActionListener(this);
        panelPrincipal.add(limpiarFechaProx, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 324, -1, -1));

        limpiarModoProx.setText("x");
        limpiarModoProx.addActionListener(this);
        panelPrincipal.add(limpiarModoProx, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 351, -1, -1));

        limpiarCliente.setText("x");
        limpiarCliente.addActionListener(this);
        panelPrincipal.add(limpiarCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 54, -1, -1));

        verDatos.setText("ver datos");
        verDatos.addActionListener(this);
        panelPrincipal.add(verDatos, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 81, -1, -1));

        getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 567, 450));

        pack();
    }//GEN-END:initComponents
    // CONTROLAR ACTION LISTENER
    @Override
    public void actionPerformed(ActionEvent event) {

	// Dispatch compares the source by identity; limpiarCliente, the clear button beside the seller
	// field, goes to onLimpiarVendedor.
	if (event.getSource() == eliminar) {
	    onEliminar(event);
	} else if (event.getSource() == agregar) {
	    onAgregar(event);
	} else if (event.getSource() == modificar) {
	    onModificar(event);
	} else if (event.getSource() == guardar) {
	    onGuardar(event);
	} else if (event.getSource() == cancelar) {
	    onCancelar(event);
	} else if (event.getSource() == buscarCliente) {
	    onBuscarCliente(event);
	} else if (event.getSource() == buscarVendedor) {
	    onBuscarVendedor(event);
	} else if (event.getSource() == buscarFecha) {
	    onBuscarFecha(event);
	} else if (event.getSource() == buscarFechaProx) {
	    onBuscarFechaProx(event);
	} else if (event.getSource() == buscarModoProx) {
	    onBuscarModoProx(event);
	} else if (event.getSource() == buscarModo) {
	    onBuscarModo(event);
	} else if (event.getSource() == limpiarFechaProx) {
	    onLimpiarFechaProx(event);
	} else if (event.getSource() == limpiarModoProx) {
	    onLimpiarModoProx(event);
	} else if (event.getSource() == limpiarCliente) {
	    onLimpiarVendedor(event);
	} else if (event.getSource() == verDatos) {
	    onVerDatos(event);
	}
    }
    // CONTROLA  EVENTO BOTONMODIFICAR
    private void onModificar(java.awt.event.ActionEvent evt) {

	// Editing starts from the loaded contacto; picked values are written into it directly, which
	// is why cancelling reloads it from storage.
	estado = ESTADO_EDITANDO;
	actualizarEstado();
    }
    // CONTROLA  EVENTO BOTON CANCELAR
    private void onCancelar(java.awt.event.ActionEvent evt) {
	cancelarEdicion();
    }
    // CANCELA LA EDICION DE DATOS
    private void cancelarEdicion() {

	// RECARGAMOS EN FUNCION DE DONDE VENGAMOS
	if (estado == ESTADO_AGREGAR) {
	    // A new contact that was never stored is simply blanked.
	    cargarContacto(-1);
	    estado = ESTADO_VISUALIZAR;
	} else {
	    // A stored contact is reloaded by its id, dropping the edits held in contacto.
	    cargarContacto(contacto.id);
	    estado = ESTADO_MODIFICAR;
	}
	// ACTUALIZAMOS VISUALIZACION
	actualizarEstado();
    }
    // CONTROLA  EVENTO BOTON BORRAR
    private void onEliminar(java.awt.event.ActionEvent evt) {

	// Deletion needs confirmation; a failed delete shows the error and keeps the record and state
	// as they were.
	if (!UtilI.confirm(this, "Está seguro de eliminarlo?"))
	    return;
	// 	BORRAMOS EL REGISTRO DE LA BASE DE DATOS
	try{
	    AppContext.DataAccess.deleteContact(AppContext.Session, contacto.id);
	} catch (Exception exception) {
	    UtilI.showError(this, exception);
	    return;
	}
	// RECARGAMOS SIN ID PORQUE NO EXISTE YA
	cargarContacto(-1);
	// The deleted record is blanked and the state becomes ESTADO_VISUALIZAR, which in closing mode
	// disposes the dialog.
	estado = ESTADO_VISUALIZAR;
	// PREPARAMOS INTERFACE EN CONSECUENCIA
	actualizarEstado();
    }
    // CONTROLA  EVENTO BOTON GUARDAR
    private void onGuardar(java.awt.event.ActionEvent evt) {

	guardar();
    }
    // CONTROLA  EVENTO BOTON AGREGAR
    private void onAgregar(java.awt.event.ActionEvent evt) {

	// Starts a new contact with client selection, keeping the date of the record currently shown.
	prepararAlta(-1);
    }
    // PREPARA LA INICIALIZACION DE LA CLASE PARA AGREGAR UNA NUEVA GESTION
    private boolean prepararAlta(final int clientId) {
	// Replaced by the current record's date when there is one, so consecutive additions keep the
	// same date.
	Fecha fecha = new Fecha();
	// CONSERVAMOS LA FECHA ACTUAL
	if (contacto != null && contacto.fecha != null)
	    fecha = contacto.fecha;
	// NOS PREPARAMOS PARA PODER INGRESAR UN NUEVO REGISTRO
	cargarContacto(-1);
	// Set before the seller and client lookups, so an early return below still leaves the dialog
	// in adding mode with whatever was filled so far.
	estado = ESTADO_AGREGAR;
	actualizarEstado();
	// ASIGNAMOS LA FECHA
	contacto.fecha = fecha;
	campoFecha.setText(""+contacto.fecha);
	// SI ESTA ACTIVADO VINCULAMOS EL VENDEDOR ACTUAL SOBRE LA GESTION
	if (AppContext.catalogEnabled) {
	    Seller s;
	    try {
		// With the catalog enabled, the session employee's seller record, if found, becomes the
		// default seller; a null result leaves sellerId unchanged.
		s =  AppContext.CatalogService.findSeller(
			AppContext.Session, AppContext.Session.idEmpleado);
	    } catch(Exception e) {
		UtilI.showError(this, e);
		return false;
	    }
	    if (s != null) {
		vendedor = s;
		contacto.sellerId = s.persona.id;
		campoVendedor.setText(s.persona.name);
	    }
	}
	// VERIFICAMOS QUE EL CLIENTE ESTE BIEN ASIGNADO
	String nombre = null;
	if (clientId != -1) {
	    // SI NO TIENE PERMISOS P/VER TD
	    if (!Permiso.ok(806)) {
		// Without 806 the client must belong to the session employee; for example, employee 12
		// adding for a client whose seller is 15 is refused and the client stays unset.
		int sid = -1;
		try {
		    sid = AppContext.DataAccess.getClienteVendedor(AppContext.Session, clientId);
		} catch (Exception e) {
		    UtilI.showError(this, e);
		    return false;
		}
		if (AppContext.Session.idEmpleado != sid) {
		    UtilI.showMessage(this, "El Cliente está asignado a OTRO VENDEDOR.");
		    return false;
		}
	    }
	    try {
		nombre = AppContext.DataAccess.getClientName(AppContext.Session, clientId);
	    } catch (Exception e) {
		UtilI.showError(this, e);
		return false;
	    }
	}
	// CASO: YA HEMOS INDICADO EL CLIENTE
	if (nombre != null) {
	    contacto.clienteId = clientId;
	    campoCliente.setText(nombre);
	} else {
	    // SELECCIONAMOS EL CLIENTE
	    seleccionarCliente();
	    // If selection left clienteId at 0, the addition is abandoned through cancelarEdicion,
	    // which returns to ESTADO_VISUALIZAR.
	    if (contacto.clienteId == 0) {
		cancelarEdicion();
		return false;
	    }
	}
	return true;
    }
    // CONTROLA  EVENTO BOTON CLIENTE
    private void onBuscarCliente(java.awt.event.ActionEvent evt) {

	seleccionarCliente();
    }
    // SELECCIONA EL CLIENTE
    private boolean seleccionarCliente() {

	// The modal selection dialog hands back its choice through getResult; a null result ends
	// without changes.
	ClientSelectDialog cDialog =  new ClientSelectDialog(this, true);
	if (cDialog.getResult() == null) {
	    return false;
	}
	Client c = (Client)cDialog.getResult();
	// SI NO TIENE PERMISO PARA VER TD....
	if (!Permiso.ok(806)) {
	    // Without 806 only clients whose sellerId matches the session employee are accepted.
	    if (AppContext.Session.idEmpleado != c.sellerId) {
		UtilI.showMessage(this, "El Cliente se encuentra asignado a otro Vendedor");
		return false;
	    }
	}
	// CARGAMOS EN EL CONTACTO
	contacto.clienteId = c.id;
	campoCliente.setText(c.name);
	actualizarEstado();
	return true;
    }
    // CONTROLA EL EVENTO BUSQUEDA DE FECHA
    private void onBuscarFecha(java.awt.event.ActionEvent evt) {

	// A null result from the date dialog leaves the contact date unchanged.
	VObtFecha fDialog = new VObtFecha(this, true);
	if (fDialog.get() == null) {
	    return;
	}
	contacto.fecha = fDialog.get();
	campoFecha.setText(""+contacto.fecha);
    }
    // CONTROLA EL EVENTO BUSQUEDA DE VENDEDOR
    private void onBuscarVendedor(java.awt.event.ActionEvent evt) {

	SellerSelectionDialog vendedorDialog =  new SellerSelectionDialog(this, true);
	if (vendedorDialog.getSelected() == null) {
	    return;
	}
	// The chosen seller's persona id becomes sellerId, which enables the clear button once it is
	// above 1.
	vendedor = (Seller)vendedorDialog.getSelected();
	contacto.sellerId = vendedor.persona.id;
	campoVendedor.setText(vendedor.persona.name);
	actualizarEstado();
    }
    // CONTROLA EVENTO LIMPIAR VENDEDOR
    private void onLimpiarVendedor(java.awt.event.ActionEvent evt) {
	vendedor = null;
	// 1 is the no-seller value that guardar also uses and that the enablement and name lookup
	// treat as empty.
	contacto.sellerId = 1;
	campoVendedor.setText("");
	actualizarEstado();
    }
    // CONTROLA EVENTO BUSCAR MODO
    private void onBuscarModo(java.awt.event.ActionEvent evt) {

	ContactSelectionDialog contactoDialog =  new ContactSelectionDialog(this, true);
	if (contactoDialog.getSelected() == null) {
	    return;
	}
	ClientSummary c = (ClientSummary)contactoDialog.getSelected();
	// The selection dialog returns a ClientSummary whose id and description are used as the
	// contact mode.
	contacto.modoId = c.id;
	campoModo.setText(c.description);
	actualizarEstado();
    }
    // CONTROLA EVENTO BUSQUEDA DE FECHA
    private void onBuscarFechaProx(java.awt.event.ActionEvent evt) {

	VObtFecha fDialog = new VObtFecha(this, true);
	if (fDialog.get() == null) {
	    return;
	}
	// Setting a next date enables its clear button through actualizarEstado.
	contacto.fechaProx = fDialog.get();
	campoFechaProx.setText(""+contacto.fechaProx);
	actualizarEstado();
    }
    // CONTROLA EVENTO LIMPIAR PROXIMA FECHA
    private void onLimpiarFechaProx(java.awt.event.ActionEvent evt) {
	contacto.fechaProx = null;
	campoFechaProx.setText("");
	actualizarEstado();
    }
    // CONTROLA EVENTO BUSCAR MODO PROXIMO
    private void onBuscarModoProx(java.awt.event.ActionEvent evt) {

	ContactSelectionDialog contactoDialog =  new ContactSelectionDialog(this, true);
	if (contactoDialog.getSelected() == null) {
	    return;
	}
	ClientSummary c = (ClientSummary)contactoDialog.getSelected();
	contacto.modoProxId = c.id;
	campoModoProx.setText(c.description);
	actualizarEstado();
    }
    // CONTROLA EVENTO LIMPIAR PROXIMO MODO
    private void onLimpiarModoProx(java.awt.event.ActionEvent evt) {
	// 0 marks no next mode, matching the checks in cargarContacto and actualizarEstado.
	contacto.modoProxId = 0;
	campoModoProx.setText("");
	actualizarEstado();
    }
    // CONTROLA EVENTO VER DATOS CLIENTE
    private void onVerDatos(java.awt.event.ActionEvent evt) {
	// Opens the client details non-modally for the current clienteId; this dialog keeps its state.
	new ClientDialog(this, false, contacto.clienteId, false);
    }
    // GUARDA LOS CAMBIOS REALIZADOS
    private void guardar() {

	// SI NO TIENE HABILITADO SALIMOS
	if (guardar.isEnabled() == false)
	    return;
	// CENTRAMOS EL DIALOG
	UtilI.showWindow(this);
	// VERIFICAMOS NECESIDAD DE VINCULAR VENDEDOR POR DEFECTO
	if (contacto.sellerId < 1)
	    contacto.sellerId = 1;
	// Saving only proceeds while Guardar is enabled, that is in ESTADO_AGREGAR or ESTADO_EDITANDO,
	// and a sellerId below 1 is stored as 1. Client, mode and a non-empty observation are then
	// required in that order, and focus moves to the control for the first one missing.
	if (contacto.clienteId == 0) {
	    UtilI.showWarning(this, "Debe indicar el CLIENTE");
	    buscarCliente.requestFocus();
	    return;
	}
	if (contacto.modoId == 0) {
	    UtilI.showWarning(this, "Debe indicar el MODO DE CONTACTO");
	    buscarModo.requestFocus();
	    return;
	}
	if (areaObs.getText().length() == 0) {
	    UtilI.showWarning(this, "Debe indicar una observación");
	    areaObs.requestFocus();
	    return;
	}
	// Text is passed through Util.formatear before saving, while loading shows it through
	// Util.toDisplayText.
	contacto.observaciones = Util.formatear(areaObs.getText());
	// NO EXISTE
	if (estado == ESTADO_AGREGAR) {
	    try{
		// The id returned by the insert is kept so later updates and deletes address the stored
		// record.
		contacto.id = AppContext.DataAccess.insertContacto(AppContext.Session, contacto);
	    } catch (Exception e) {
		UtilI.showError(this, e);
		return;
	    }
	} else { // SI EXISTE
	    try {
		// Any state other than adding updates the record by its id; a failure leaves the state
		// unchanged so the save can be retried.
		AppContext.DataAccess.updateContacto(AppContext.Session, contacto);
	    } catch (Exception e) {
		UtilI.showError(this, e);
		return;
	    }
	}
	// GUARDAMOS RESULTADO AL SALIR
	resultado = contacto;
	// PASAMOS A ESTADO VISUALIZACION
	estado = ESTADO_MODIFICAR;
	// After a save the state is ESTADO_MODIFICAR, so in closing mode this call disposes the
	// dialog.
	actualizarEstado();
    }
    // DEVUELVE EL ELEMENTO SELECCIONADO
    public Object getResultado() {
	// Null unless a save succeeded; otherwise the saved contacto, including the id assigned on
	// insert.
	return resultado;
    }
    // DECLARACION VARIABLES DE INTERFACE
    private javax.swing.JButton agregar;
    private javax.swing.JButton cancelar;
    private javax.swing.JButton buscarCliente;
    private javax.swing.JButton eliminar;
    private javax.swing.JButton buscarFecha;
    private javax.swing.JButton buscarFechaProx;
    private javax.swing.JButton guardar;
    private javax.swing.JButton modificar;
    private javax.swing.JButton buscarModo;
    private javax.swing.JButton buscarModoProx;
    private javax.swing.JButton limpiarFechaProx;
    private javax.swing.JButton limpiarModoProx;
    /**
     * Clear button placed beside the seller field; it clears the seller, not the client.
     */
    private javax.swing.JButton limpiarCliente;
    private javax.swing.JButton buscarVendedor;
    private javax.swing.JButton verDatos;
    private javax.swing.JLabel etiquetaVendedor;
    private javax.swing.JLabel etiquetaCliente;
    private javax.swing.JLabel etiquetaFechaProx;
    private javax.swing.JLabel etiquetaModoProx;
    private javax.swing.JLabel etiquetaModo;
    private javax.swing.JLabel etiquetaObs;
    private javax.swing.JLabel etiquetaFecha;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JScrollPane scrollObs;
    private javax.swing.JTextField campoCliente;
    private javax.swing.JTextField campoFecha;
    private javax.swing.JTextField campoFechaProx;
    private javax.swing.JTextField campoModo;
    private javax.swing.JTextField campoModoProx;
    private javax.swing.JTextArea areaObs;
    private javax.swing.JTextField campoVendedor;
    // INICIALIZACION DE CONSTANTES
    private static final int ESTADO_VISUALIZAR = 1;
    /**
     * VISUALIZAR has nothing loaded, MODIFICAR shows a stored contact, AGREGAR builds a new one
     * and EDITANDO changes a stored one.
     */
    private static final int ESTADO_MODIFICAR = 2;
    private static final int ESTADO_AGREGAR = 3;
    private static final int ESTADO_EDITANDO = 4;
    // FIN DE LAS DECLARACION VARIABLES DE INTERFACE
}
