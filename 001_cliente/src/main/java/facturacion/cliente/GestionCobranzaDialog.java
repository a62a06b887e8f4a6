/*
 * Shows one client's collection follow-up in a Swing dialog. After the user picks a client, it
 * displays one collection contact record in read-only fields and fills two tables: payments
 * available for pickup and pending scheduled contacts. The client, the displayed record, both
 * lists and the mode are shared fields, all refreshed together by cargarCliente. Every button
 * opens a child modal dialog or asks the data access for a neighbouring record, then redraws only
 * what changed. After each action, actualizarBotones re-derives which buttons are enabled from the
 * mode and whether a record is displayed.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.ClienteGestiones;
import facturacion.ent.CollectionFollowUp;
import facturacion.ent.ContactoCobranza;
import facturacion.ent.FollowUpStatus;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The raw Vectors below need the unchecked suppression. The dialog is its own action, mouse and
 * window listener, and each handler dispatches by comparing the event source with a component
 * field.
 */
@SuppressWarnings("unchecked")
public class GestionCobranzaDialog extends JDialog implements ActionListener, MouseListener, java.awt.event.WindowListener {
	/**
	 * Set only when cargarCliente succeeds, so it stays null until a client is chosen; the add
	 * buttons that pass it on are enabled only after a successful load.
	 */
	private Client cliente;
	/**
	 * disponibles holds FollowUpStatus items and agendados holds CollectionFollowUp items;
	 * llenarPagos and llenarContactos cast them to these types when building the table models.
	 */
	private Vector disponibles, agendados;
	/**
	 * Starts in consultation mode, so nothing but client search is usable until cargarCliente
	 * switches it to MODO_AGREGAR.
	 */
	private int modo = MODO_CONSULTA;
	/**
	 * The record shown in the Contacto panel; while it is null, "Ver Más/Modificar" and both
	 * navigation buttons stay disabled, because they dereference gestion.id.
	 */
	private ContactoCobranza gestion;
	/**
	 * Kept as fields because the double-click handlers look up a row's id in the same model that
	 * filled the table.
	 */
	private Informe modeloDisponibles, modeloAgendados;
	
	private final static int MODO_CONSULTA = 1, MODO_AGREGAR = 2;
	
	/** Creates new form GestionCobranzaDialog*/
	public GestionCobranzaDialog(JFrame parent, boolean modal)  {
		// The components do not exist yet, so seleccionarCliente must build them before anything
		// writes to a field or table.
		super(parent, modal);
		// Passing -1 builds the form and loads the empty state: blank fields, empty tables and
		// consultation mode.
		seleccionarCliente(-1);
		UtilI.showWindow(this);
	}
	
	/**
	 * Calls initComponents first, because cargarCliente writes to text fields and tables that must
	 * already exist.
	 */
	private void seleccionarCliente(int idCliente) {
		this.initComponents();
		if(cargarCliente(idCliente))
			modo = MODO_AGREGAR;
		else modo = MODO_CONSULTA;
		
		// Example: with -1, cargarCliente returns false, the mode becomes MODO_CONSULTA, and every
		// button except client search is disabled.
		actualizarBotones();

	}
	
	/**
	 * In MODO_AGREGAR with gestion null, Agregar and both list "Agregar" buttons are enabled,
	 * while "Ver Más/Modificar", "<" and ">" stay disabled until a record is shown.
	 */
	private void actualizarBotones() {
		btnAgregar.setEnabled(modo == MODO_AGREGAR);
		btnVerMas.setEnabled(modo == MODO_AGREGAR && gestion != null);
		btnAnterior.setEnabled(modo == MODO_AGREGAR && gestion != null);
		btnSiguiente.setEnabled(modo == MODO_AGREGAR && gestion != null);
		btnAgregarContacto.setEnabled(modo == MODO_AGREGAR);
		btnAgregarPago.setEnabled(modo == MODO_AGREGAR);
	}
	
	/**
	 * Returns true only when a client was fetched and shown. On a lookup exception or a missing
	 * client it returns false and leaves the previous client, lists and mode untouched.
	 */
	private boolean cargarCliente(int idCliente) {
		//si el cliente es -1, entonces debemos limpiar pantalla
		if(idCliente == -1) {
			gestion = null;
			this.disponibles  = new Vector();
			this.agendados  = new Vector();
			// After the fields are cleared, the two fill calls below redraw both tables from the
			// new empty Vectors, leaving them with headers and no rows.
			UtilI.clearFields(this, true);
			llenarContactos();
			llenarPagos();
			this.modo = MODO_CONSULTA;
			return false;
		}

		// getClienteGestiones returns, in one object, the client, the record to show and both
		// lists.
		ClienteGestiones clienteGestiones;
		try {
			//primero recuperar cliente completo
			clienteGestiones = AppContext.DataAccess.getClienteGestiones(AppContext.Session, idCliente);
		} catch (Exception e) {
			UtilI.showError(this, e);
			// Returning here keeps whatever client was loaded before; buscarCliente ignores the
			// result and only refreshes the buttons.
			return false;
		}
		
		//si es null, yaNoExiste
		if(clienteGestiones == null) {
			UtilI.showError(this, "El cliente indicado YA NO EXISTE!");
			return false;
		}
		
		// All four fields are replaced before any redraw, so the displayed record and the tables
		// always belong to the same client.
		cliente = clienteGestiones.cliente;
		this.gestion = clienteGestiones.gestion;
		this.disponibles = clienteGestiones.disponibles;
		this.agendados = clienteGestiones.agendados;
		
		this.txtCliente.setText(clienteGestiones.cliente.name);
		// A null record clears the Contacto fields, so a client with no record shows blank fields
		// but still gets its tables.
		mostrarGestion(clienteGestiones.gestion);
		llenarPagos();
		llenarContactos();
		// This mode also gets set by seleccionarCliente from the return value, so both paths
		// agree.
		this.modo = MODO_AGREGAR;
		return true;
	}
		
	/**
	 * Resolves the contact, employee and mode ids to names before touching any field. If a lookup
	 * throws, the error is shown, the fields keep their previous content and false is returned. A
	 * null record clears the fields and also returns false.
	 */
	private boolean mostrarGestion(ContactoCobranza gestion) {
		if(gestion == null) {
			//LIMPIAR
			this.txtFecha.setText("");
			this.txtHora.setText("");
			this.txtContacto.setText("");
			this.txtModo.setText("");
			this.txtQuienContacta.setText("");
			this.txtObservaciones.setText("");
			return false;
		}
		String nombreContacto = "", nombreQuienContacta, nombreModo;

		try {
			// An idContacto of 0 means no contact is linked, so the name stays empty and no lookup
			// is made.
			if(gestion.idContacto != 0)
				nombreContacto = AppContext.DataAccess.getContactName(AppContext.Session, gestion.idContacto);

			nombreQuienContacta = (AppContext.DataAccess.getEmployeeName(AppContext.Session, gestion.idEmpleado));
			nombreModo = (AppContext.DataAccess.getModoName(AppContext.Session, gestion.idModo));
			
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		
		// The fields are written only after every lookup succeeded, so a failed lookup never
		// leaves a half-updated panel.
		this.txtFecha.setText("" + gestion.fecha); 
		this.txtHora.setText("" + gestion.hora.toString()); 
		this.txtContacto.setText(nombreContacto); 
		this.txtModo.setText(nombreModo); 
		this.txtQuienContacta.setText(nombreQuienContacta); 
		this.txtObservaciones.setText(Util.toDisplayText(gestion.observaciones));
		
		return true;
	}
	
    /**
     * Builds a fresh model each time, so a reload replaces the old rows instead of appending. Each
     * row carries four values against three titles, with the id first, and that first column is
     * what getExtraInt later reads under "id".
     */
    private void llenarContactos() {
		modeloAgendados = new Informe();
		
		modeloAgendados.setTitulosColumnas(new String[] { "Asunto", "Fecha", "Obs Adic"});
		
		for (int i = 0; i < agendados.size(); i++) {
			CollectionFollowUp seg = (CollectionFollowUp) agendados.get(i);
			
			modeloAgendados.agregarComoFila(new Object[] {Integer.valueOf(seg.id), seg.asunto, seg.date, seg.obsAdicional});
		}
		
		//la primera columna guarda el id de cada fila
		modeloAgendados.pasarAExtra(0, "id");
		
		// Three widths, one per visible title, summing to 100.
		int[] tam = new int[]{37, 26, 37};
		UtilI.fillTable(tablaContactos, tam, modeloAgendados);
	}
	
	/**
	 * Same shape as llenarContactos, but over the available payments. A FollowUpStatus id ends up
	 * in the hidden "id" column that editarPago reads on double-click.
	 */
	private void llenarPagos() {
		modeloDisponibles = new Informe();
		
		modeloDisponibles.setTitulosColumnas(new String[] { "Detalle", "Fecha Disp.", "Obs Retiro"});
		
		for (int i = 0; i < disponibles.size(); i++) {
			FollowUpStatus est = (FollowUpStatus) disponibles.get(i);
			modeloDisponibles.agregarComoFila(new Object[] {Integer.valueOf(est.id), est.detalle, est.fechaDisponible, est.obsRetiro});
		}
		
		//la primera columna guarda el id de cada fila
		modeloDisponibles.pasarAExtra(0, "id");
		
		int[] tam = new int[]{37, 26, 37};
		UtilI.fillTable(tablaPagos, tam, modeloDisponibles);
	}
	
	/**
	 * Builds the whole form with absolute positions. Every display field is read-only, so the only
	 * way to change data is through the buttons and table double-clicks, and each of those is
	 * wired to this dialog.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
        panelPrincipal = new JPanel();
        panelCliente = new JPanel();
        lblCliente = new JLabel();
        txtCliente = new JTextField();
        btnBuscarCliente = new JButton();
        panelContacto = new JPanel();
        txtFecha = new JTextField();
        lblFecha = new JLabel();
        txtContacto = new JTextField();
        txtModo = new JTextField();
        lblQuienContacta = new JLabel();
        txtQuienContacta = new JTextField();
        lblObservaciones = new JLabel();
        lblContacto = new JLabel();
        lblHora = new JLabel();
        txtHora = new JTextField();
        lblModo = new JLabel();
        scrollObservaciones = new JScrollPane();
        txtObservaciones = new JTextArea();
        panelBotonesGestion = new JPanel();
        btnAgregar = new JButton();
        btnVerMas = new JButton();
        panelNavegacion = new JPanel();
        btnAnterior = new JButton();
        btnSiguiente = new JButton();
        panelPagos = new JPanel();
        scrollPagos = new JScrollPane();
        tablaPagos = new JTable();
        panelBotonesPagos = new JPanel();
        btnAgregarPago = new JButton();
        panelContactos = new JPanel();
        scrollContactos = new JScrollPane();
        tablaContactos = new JTable();
        panelBotonesContactos = new JPanel();
        btnAgregarContacto = new JButton();

        // On close, windowClosing also calls cerrar, which hides and disposes the dialog itself.
        setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
        setTitle("Gestiones de Cobranza");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        panelPrincipal.setLayout(new AbsoluteLayout());

        // The titled border's text tells the user that a client must be chosen before anything
        // else.
        panelCliente.setBorder(BorderFactory.createTitledBorder(null, "Primero seleccione CLIENTE", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelCliente.setLayout(new AbsoluteLayout());

        lblCliente.setText("Cliente");
        panelCliente.add(lblCliente, new AbsoluteConstraints(18, 36, -1, -1));

        txtCliente.setEditable(false);
        panelCliente.add(txtCliente, new AbsoluteConstraints(126, 36, 252, -1));

        btnBuscarCliente.setText("...");
        btnBuscarCliente.addActionListener(this);

        panelCliente.add(btnBuscarCliente, new AbsoluteConstraints(378, 36, -1, -1));

        panelPrincipal.add(panelCliente, new AbsoluteConstraints(0, 0, 468, 72));

        panelContacto.setBorder(BorderFactory.createTitledBorder(null, "Contacto", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelContacto.setLayout(new AbsoluteLayout());

        txtFecha.setEditable(false);
        panelContacto.add(txtFecha, new AbsoluteConstraints(126, 36, 90, -1));

        lblFecha.setText("Fecha");
        panelContacto.add(lblFecha, new AbsoluteConstraints(18, 36, -1, -1));

        txtContacto.setEditable(false);
        panelContacto.add(txtContacto, new AbsoluteConstraints(126, 117, 270, -1));

        txtModo.setEditable(false);
        panelContacto.add(txtModo, new AbsoluteConstraints(126, 90, 180, -1));

        lblQuienContacta.setText("Quien Contacta");
        panelContacto.add(lblQuienContacta, new AbsoluteConstraints(18, 144, -1, -1));

        txtQuienContacta.setEditable(false);
        panelContacto.add(txtQuienContacta, new AbsoluteConstraints(126, 144, 270, -1));

        lblObservaciones.setText("Observaciones");
        panelContacto.add(lblObservaciones, new AbsoluteConstraints(18, 171, -1, -1));

        lblContacto.setText("Contacto");
        panelContacto.add(lblContacto, new AbsoluteConstraints(18, 117, -1, -1));

        lblHora.setText("Hora");
        panelContacto.add(lblHora, new AbsoluteConstraints(18, 63, -1, -1));

        txtHora.setEditable(false);
        panelContacto.add(txtHora, new AbsoluteConstraints(126, 63, 90, -1));

        lblModo.setText("Modo");
        panelContacto.add(lblModo, new AbsoluteConstraints(18, 90, -1, -1));

        txtObservaciones.setColumns(20);
        txtObservaciones.setEditable(false);
        txtObservaciones.setFont(new Font("Monospaced", 0, 12));
        txtObservaciones.setLineWrap(true);
        txtObservaciones.setRows(5);
        scrollObservaciones.setViewportView(txtObservaciones);

        panelContacto.add(scrollObservaciones, new AbsoluteConstraints(126, 171, 315, 90));

        // Alignment 2 is FlowLayout.RIGHT, so the buttons sit at the right edge of their panel;
        // the same value is used for the other button panels below.
        panelBotonesGestion.setLayout(new FlowLayout(2, 8, 5));

        btnAgregar.setText("Agregar");
        btnAgregar.addActionListener(this);

        panelBotonesGestion.add(btnAgregar);

        btnVerMas.setText("Ver Más/Modificar");
        btnVerMas.addActionListener(this);

        panelBotonesGestion.add(btnVerMas);

        panelContacto.add(panelBotonesGestion, new AbsoluteConstraints(9, 297, 450, 36));

        panelNavegacion.setLayout(new FlowLayout(2, 5, 1));

        btnAnterior.setText("<");
        btnAnterior.addActionListener(this);

        panelNavegacion.add(btnAnterior);

        btnSiguiente.setText(">");
        btnSiguiente.addActionListener(this);

        panelNavegacion.add(btnSiguiente);

        panelContacto.add(panelNavegacion, new AbsoluteConstraints(333, 9, 126, 27));

        panelPrincipal.add(panelContacto, new AbsoluteConstraints(0, 81, 468, 342));

        panelPagos.setBorder(BorderFactory.createTitledBorder(null, "Pagos Disponibles por Retirar", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelPagos.setLayout(new BorderLayout());

        // This placeholder model is replaced when llenarPagos passes the real model to
        // UtilI.fillTable.
        tablaPagos.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // Mouse clicks on this table reach mouseClicked, which opens the payment dialog on a
        // double-click.
        tablaPagos.addMouseListener(this);

        scrollPagos.setViewportView(tablaPagos);

        panelPagos.add(scrollPagos, BorderLayout.CENTER);

        panelBotonesPagos.setLayout(new FlowLayout(2, 5, 2));

        btnAgregarPago.setText("Agregar");
        btnAgregarPago.addActionListener(this);

        panelBotonesPagos.add(btnAgregarPago);

        panelPagos.add(panelBotonesPagos, BorderLayout.SOUTH);

        panelPrincipal.add(panelPagos, new AbsoluteConstraints(477, 81, 315, 153));

        panelContactos.setBorder(BorderFactory.createTitledBorder(null, "Contacto(s) Acordado(s) Pendiente(s)", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelContactos.setLayout(new BorderLayout());

        tablaContactos.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // Double-clicks on this table open the selected scheduled contact through editarContacto.
        tablaContactos.addMouseListener(this);

        scrollContactos.setViewportView(tablaContactos);

        panelContactos.add(scrollContactos, BorderLayout.CENTER);

        panelBotonesContactos.setLayout(new FlowLayout(2, 5, 2));

        btnAgregarContacto.setText("Agregar");
        btnAgregarContacto.addActionListener(this);

        panelBotonesContactos.add(btnAgregarContacto);

        panelContactos.add(panelBotonesContactos, BorderLayout.SOUTH);

        panelPrincipal.add(panelContactos, new AbsoluteConstraints(477, 270, 315, 153));

        // The main panel is placed at a fixed 792 by 486 size, and pack below sizes the dialog to
        // fit it.
        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 792, 486));

        pack();
        // </editor-fold>
    }//GEN-END:initComponents
	
	/**
	 * Branches on source identity; an event from any other component is ignored.
	 */
	public void actionPerformed(java.awt.event.ActionEvent e) {
		if(e.getSource() == this.btnBuscarCliente)
			buscarCliente(e);
		else if(e.getSource() == this.btnAgregar)
			agregarGestion(e);
		else if(e.getSource() == this.btnVerMas)
			modificarGestion(e);	
		else if(e.getSource() == this.btnAnterior)
			gestionAnterior(e);
		else if(e.getSource() == this.btnAgregarPago)
			agregarPago(e);
		else if(e.getSource() == this.btnAgregarContacto)
			agregarContacto(e);
		else if(e.getSource() == this.btnSiguiente)
			gestionSiguiente(e);
	}
	
	
	/**
	 * Each click is forwarded; the edit methods themselves filter out anything other than a
	 * double-click on a selected row.
	 */
	public void mouseClicked(java.awt.event.MouseEvent e) {
		if(e.getSource() == this.tablaPagos)
			editarPago(e);
		else if(e.getSource() == this.tablaContactos)
			editarContacto(e);
	}
	
	
	/**
	 * Required by MouseListener but not needed here; these handlers do nothing, as do the unused
	 * WindowListener methods below.
	 */
	public void mouseEntered(java.awt.event.MouseEvent e) {
	}
	
	
	public void mouseExited(java.awt.event.MouseEvent e) {
	}
	
	
	public void mousePressed(java.awt.event.MouseEvent e) {
	}
	
	
	public void mouseReleased(java.awt.event.MouseEvent e) {
	}
	
	public void windowActivated(java.awt.event.WindowEvent e) {
	}
	
	public void windowClosed(java.awt.event.WindowEvent e) {
	}
	
	/**
	 * Only closing this dialog itself is handled; the check keeps events from other windows out.
	 */
	public void windowClosing(java.awt.event.WindowEvent e) {
		if(e.getSource() == this)
			cerrar(e);
	}
	
	public void windowDeactivated(java.awt.event.WindowEvent e) {
	}
	
	public void windowDeiconified(java.awt.event.WindowEvent e) {
	}
	
	public void windowIconified(java.awt.event.WindowEvent e) {
	}
	
	public void windowOpened(java.awt.event.WindowEvent e) {
	}
	
	/**
	 * Passes -1 and true to the contact dialog, then reads its result. A null result leaves the
	 * shown record as it was; otherwise the returned record becomes the shown one, which also
	 * enables navigation.
	 */
	private void agregarGestion(java.awt.event.ActionEvent evt) {
		ContactoCobranzaDialog dlg;
		
		dlg = new ContactoCobranzaDialog(this, true, this.cliente, -1, true);
		
		if(dlg.getResultado() == null)
			return;
		
		gestion = (ContactoCobranza)dlg.getResultado();
		mostrarGestion(gestion);
		actualizarBotones();
	}
	
	/**
	 * Reachable only while gestion is not null, because actualizarBotones disables this button
	 * otherwise. It passes the current id with false, and a non-null result replaces the displayed
	 * record.
	 */
	private void modificarGestion(java.awt.event.ActionEvent evt) {
		ContactoCobranzaDialog dlg;
		
		dlg = new ContactoCobranzaDialog(this, true, this.cliente, gestion.id, false);
		
		if(dlg.getResultado() == null)
			return;
		
		gestion = (ContactoCobranza)dlg.getResultado();
		mostrarGestion(gestion);
		actualizarBotones();
	}
	
	/**
	 * Hides and then disposes the dialog, releasing its native window resources.
	 */
	private void cerrar(java.awt.event.WindowEvent e) {
		this.setVisible(false);
		this.dispose();
	}
	
	/**
	 * If selection is cancelled, nothing changes. Otherwise the chosen client's id is reloaded
	 * through cargarCliente, so the data shown comes from the data access, not from the selection
	 * dialog's object.
	 */
	private void buscarCliente(java.awt.event.ActionEvent evt) {
		ClientSelectDialog dlg;
		
		dlg = new ClientSelectDialog(this, true);
		
		if(dlg.getResult() == null)
			return; //cancelaron
		
		cargarCliente(((Client)dlg.getResult()).id);
		actualizarBotones();
	}
	
	/**
	 * Opens the payment dialog with -1 and true. Only on a non-null result is the payment list
	 * fetched again and redrawn.
	 */
	private void agregarPago(java.awt.event.ActionEvent evt) {
		WithdrawalDialog dlg;
		
		dlg = new WithdrawalDialog(this, true, this.cliente, -1, true);

		if(dlg.getResult() == null)
			return;
		
		//todo OK, recargar lista de pagos
		this.recargarPagos();
		actualizarBotones();
	}
	
	/**
	 * Works like agregarPago but for scheduled contacts. A non-null result reloads only the
	 * contacts table; the Contacto panel is left as it is.
	 */
	private void agregarContacto(java.awt.event.ActionEvent evt) {
		ContactoDialog dlg;
		
		dlg = new ContactoDialog(this, true, this.cliente, -1, true);

		if(dlg.getResult() == null)
			return;
		
		//todo OK, recargar lista de contactos
		this.recargarContactos();
		actualizarBotones();
	}
	
	/**
	 * Asks the data access for the record before the current id. A null answer shows "No hay más"
	 * and keeps the current record; an exception is reported and changes nothing.
	 */
	private void gestionAnterior(java.awt.event.ActionEvent evt) {
		ContactoCobranza ant;
		
		//first get previous
		try {
			ant = AppContext.DataAccess.getGestionAnterior(AppContext.Session, gestion.id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		if(ant == null) {
			UtilI.showMessage(this, "No hay más");
			actualizarBotones();
			return;
		}
		
		this.gestion = ant;
		this.mostrarGestion(ant);
		actualizarBotones();
	}
	
	/**
	 * The selection is checked before the click count, so a click with no selected row returns
	 * early. The selected row index is then used directly to read that row's id from
	 * modeloDisponibles.
	 */
	private void editarPago(MouseEvent evt) {
		int fila, idFollow;
		WithdrawalDialog dlg;
		
		fila = this.tablaPagos.getSelectedRow();
		
		if(fila == -1)
			return;
		
		//not double click, ignore
		if(evt.getClickCount() != 2)
			return;
		
		//get selected id
		idFollow = modeloDisponibles.getExtraInt(fila, "id");
		
		// Passing the row's id with false opens that existing payment rather than a new one.
		// Example: a double-click on row 2 reads the id stored for row 2 and passes it here.
		dlg =  new WithdrawalDialog(this, true, this.cliente, idFollow, false);
		
		if(dlg.getResult() == null)
			return;
		
		//todo OK, recargar lista de pagos
		this.recargarPagos();
		
		actualizarBotones();
	}
	
	/**
	 * Same flow as editarPago, but on the contacts table. The row index reads the
	 * CollectionFollowUp id from modeloAgendados.
	 */
	private void editarContacto(MouseEvent evt) {
		int fila, idFollow;
		ContactoDialog dlg;
		
		fila = this.tablaContactos.getSelectedRow();
		
		if(fila == -1)
			return;
		
		//not double click, ignore
		if(evt.getClickCount() != 2)
			return;
		
		//get selected id
		idFollow = modeloAgendados.getExtraInt(fila, "id");
		
		dlg =  new ContactoDialog(this, true, this.cliente, idFollow, false);
		
		if(dlg.getResult() == null)
			return;
		
		//todo OK, recargar lista de contactos
		this.recargarContactos();
		
		actualizarBotones();
	}
	
	/**
	 * Mirror of gestionAnterior, asking for the record after the current id; at the end of the
	 * sequence the user sees "No hay más".
	 */
	private void gestionSiguiente(java.awt.event.ActionEvent evt) {
		ContactoCobranza sig;
		
		//first get next
		try {
			sig = AppContext.DataAccess.getGestionSiguiente(AppContext.Session, gestion.id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		if(sig == null) {
			UtilI.showMessage(this, "No hay más");
			actualizarBotones();
			return;
		}
		
		this.gestion = sig;
		this.mostrarGestion(sig);
		actualizarBotones();
	}
	
	/**
	 * Fetches only the scheduled contacts for the current client. If the fetch throws, agendados
	 * and the table keep their old content.
	 */
	private void recargarContactos() {
		try {
			this.agendados = AppContext.DataAccess.getContactosAgendados(AppContext.Session, this.cliente.id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		llenarContactos();
	}
	
	/**
	 * Payments are reloaded through AppContext.CatalogService instead of DataAccess. On failure,
	 * the old list and table are kept.
	 */
	private void recargarPagos() {
		try {
			this.disponibles = AppContext.CatalogService.getPagosDisponibles(AppContext.Session, this.cliente.id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		llenarPagos();
	}
	
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnAgregar;
    /**
     * Like every component field in this block, this button is null until initComponents runs.
     */
    private JButton btnAgregarContacto;
    private JButton btnAgregarPago;
    private JButton btnBuscarCliente;
    private JButton btnSiguiente;
    private JButton btnAnterior;
    private JButton btnVerMas;
    private JLabel lblQuienContacta;
    private JLabel lblObservaciones;
    private JLabel lblFecha;
    private JLabel lblHora;
    private JLabel lblContacto;
    private JLabel lblModo;
    private JPanel panelContacto;
    private JPanel panelBotonesGestion;
    private JPanel panelPagos;
    private JPanel panelContactos;
    private JPanel panelPrincipal;
    private JPanel panelNavegacion;
    private JPanel panelBotonesPagos;
    private JPanel panelBotonesContactos;
    private JPanel panelCliente;
    private JScrollPane scrollObservaciones;
    private JScrollPane scrollPagos;
    private JScrollPane scrollContactos;
    private JLabel lblCliente;
    private JTable tablaContactos;
    private JTable tablaPagos;
    private JTextField txtCliente;
    private JTextField txtContacto;
    private JTextField txtQuienContacta;
    private JTextField txtFecha;
    private JTextField txtHora;
    private JTextField txtModo;
    private JTextArea txtObservaciones;
    // End of variables declaration//GEN-END:variables
	
}
