/*
 * Lets the user view, add, modify and delete one contact record (ContactoCobranza) of a single
 * client. The integer estado drives everything: cargar picks the starting state, actualizarBotones
 * turns it into enabled and disabled controls, and guardarContacto uses it to choose between the
 * add and modify calls. Each picker button writes its choice straight into the shared contacto
 * object and shows a name in a read-only text field. The in-memory record therefore holds the
 * edits until it is saved or reloaded. After a successful save the record is exposed through
 * getResultado.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.ClientSummary;
import facturacion.ent.Contact;
import facturacion.ent.ContactoCobranza;
import facturacion.ent.Employee;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.TimePicker;
import reutil.Hora;
import reutil.Util;
import reutil.UtilI;

/**
 * El cleinte en curso se SUPONE que NO CAMBIA en ninguna especie de
 * operacion.
 */
public class ContactoCobranzaDialog
    extends JDialog
    implements ActionListener, WindowListener {

  /**
   * The client whose contact is shown. Its id is stamped onto new records and compared with every
   * loaded record, and its name is rewritten into txtCliente after each clear.
   */
  private Client cliente = null;

  /**
   * Current mode of the dialog. Every button handler ends by changing it and calling
   * actualizarBotones, and guardarContacto reads it to decide between insert (3) and update (any
   * other value).
   */
  private int estado = 1;

  // 1 Inicial
  // 2 Hay contacto
  // 3 Agr.
  // 4 Modif.

  public ContactoCobranzaDialog(JDialog parent,
                                boolean modal,
                                Client c,
                                int id,
                                boolean soloConsulta) {

    super(parent, modal);

    this.cargar(c, id, soloConsulta);

  }

  /**
   * Builds the components first so the fields exist before any text is written. It then either
   * loads the record with the given id (state 2) or starts a blank one through agregar (state 3,
   * or state 1 if the session employee name cannot be read).
   */
  private void cargar(Client c, int id, boolean soloConsulta) {

    this.inicializarComponentes();

    this.cliente = c;

    this.soloConsulta = soloConsulta;

    this.txtCliente.setText(this.cliente.name);

    // An id of -1 starts a new record through agregar. Any other id must load; otherwise the
    // dialog is disposed before UtilI.showWindow is reached.
    if (id != -1) {
      if (!this.cargarContacto(id)) {
        this.dispose();
        return;
      }
      this.estado = 2;
    }
    else {
      this.agregar(null);
    }

    // With soloConsulta set, this call closes the dialog unless agregar reached state 3.
    this.actualizarBotones();

    UtilI.showWindow( this);
  }

  /**
   * Derives every control's enabled state from estado alone. Agregar works in states 1 and 2,
   * Modificar and Eliminar only in 2, and Guardar, Cancelar, the pickers and the observations area
   * only while adding (3) or modifying (4).
   */
  private void actualizarBotones() {

    // In read-only mode, every state other than 3 hides and disposes the dialog instead of
    // refreshing the buttons, so any later handler that ends here closes it.
    if (this.soloConsulta && this.estado != 3) {
      this.setVisible(false);
      this.dispose();
      return;
    }
    this.btnAgregar.setEnabled(this.estado == 2 || this.estado == 1);
    this.btnCancelar.setEnabled(this.estado == 3 || this.estado == 4);
    this.btnModificar.setEnabled(this.estado == 2);
    this.btnGuardar.setEnabled(this.estado == 3 || this.estado == 4);
    this.btnEliminar.setEnabled(this.estado == 2);
    this.btnFecha.setEnabled(this.estado == 3 || this.estado == 4);

    this.btnHora.setEnabled(this.estado == 3 || this.estado == 4);

    this.btnModo.setEnabled(this.estado == 3 || this.estado == 4);

    this.btnContacto.setEnabled(this.estado == 3 || this.estado == 4);

    // The clear button also needs a chosen contact, since idContacto 0 means none.
    // seleccionarContacto and limpiarContacto call this method again so the button follows the
    // selection.
    this.btnLimpiarContacto.setEnabled( (this.estado == 3 || this.estado == 4) &&
                                       this.contacto.idContacto != 0);

    this.btnEmpleado.setEnabled(this.estado == 3 || this.estado == 4);

    this.txtObservaciones.setEditable(this.estado == 3 || this.estado == 4);

  }

  /**
   * The record on screen. The picker methods write ids, date and time straight into it, so it
   * holds unsaved edits until guardarContacto stores it or cancelar reloads it.
   */
  private ContactoCobranza contacto;

  /**
   * Returns true only when a stored record was loaded, belongs to the current client and had its
   * display names read. On every false path except the -1 reset, an error has already been shown.
   */
  private boolean cargarContacto(int contactoId) {

    // -1 is the reset request: a fresh empty record replaces contacto. False is returned even
    // though nothing failed, so callers passing -1 ignore the result.
    if (contactoId == -1) {
      this.contacto = new ContactoCobranza();
      UtilI.clearFields(this, true);

      // Written again after clearFields so the client name stays visible on a blank form.
      this.txtCliente.setText(this.cliente.name);

      return false;
    }

    final String NO_EXISTE =
        "YA NO EXISTE el contacto de cobranza indicado";

    String nomContacto = "";
    String nomUsuario;
    String nomMoC;

    try {
      // contacto is replaced before the checks below, so even on a false result it no longer holds
      // the previous record.
      this.contacto = AppContext.DataAccess.obtenerContactoCobranza(
          AppContext.Session, contactoId);

      if (this.contacto == null) {
        UtilI.showError( this, NO_EXISTE);
        return false;
      }

      // idContacto 0 means no person was chosen, so the name stays empty and no lookup is made.
      // Employee and mode names are looked up without such a guard.
      if (this.contacto.idContacto != 0) {
        nomContacto = AppContext.DataAccess.getContactName(
            AppContext.Session, this.contacto.idContacto);
      }

      nomUsuario = AppContext.DataAccess.
          getEmployeeName(AppContext.Session, this.contacto.idEmpleado);
      nomMoC = AppContext.DataAccess.getModoName(
          AppContext.Session, this.contacto.idModo);

    }
    catch (Exception e) {
      UtilI.showError(this, e);
      return false;
    }

    // A record of another client gets the same message as a missing one, and its fields are never
    // filled in.
    if (this.contacto.idCliente != this.cliente.id) {
      UtilI.showError( this, NO_EXISTE);
      return false;
    }

    this.txtFecha.setText("" + this.contacto.fecha);
    this.txtHora.setText("" + this.contacto.hora.toString());
    this.txtContacto.setText(nomContacto);
    this.txtModo.setText(nomMoC);

    this.txtEmpleado.setText(nomUsuario);

    // Stored observations pass through Util.toDisplayText here and back through Util.formatear in
    // guardarContacto.
    this.txtObservaciones.setText(Util.toDisplayText(this.contacto.observaciones));
    this.txtFechaRegistro.setText("" + this.contacto.fechaRegistro);
    this.txtUsuario.setText(this.contacto.usuario);

    return true;
  }

  private JButton btnAgregar;
  private JButton btnCancelar;
  private JButton btnContacto;
  private JButton btnEliminar;
  private JButton btnEmpleado;
  private JButton btnFecha;
  private ButtonGroup grupoBotones;
  private JButton btnGuardar;
  private JButton btnHora;
  private JButton btnModificar;
  private JButton btnModo;
  private JButton btnLimpiarContacto;
  private JLabel lblQuienContacta;
  private JLabel lblObservaciones;
  private JLabel lblFecha;
  private JLabel lblHora;
  private JLabel lblContacto;
  private JLabel lblModo;
  private JLabel lblFechaRegistro;
  private JLabel lblUsuario;
  private JPanel panelBotones;
  private JPanel panelPrincipal;
  private JScrollPane scrollObservaciones;
  private JLabel lblCliente;
  private JTextField txtCliente;

  private JTextField txtContacto;

  private JTextField txtEmpleado;
  private JTextField txtFecha;
  private JTextField txtFechaRegistro;
  private JTextField txtHora;
  private JTextField txtModo;
  private JTextArea txtObservaciones;
  private JTextField txtUsuario;

  /**
   * Creates every control and places it by pixel position with AbsoluteLayout. All buttons share
   * this dialog as their ActionListener and are told apart in actionPerformed.
   */
  private void inicializarComponentes() {

    this.grupoBotones = new ButtonGroup();
    this.panelPrincipal = new JPanel();
    this.panelBotones = new JPanel();
    this.btnEliminar = new JButton();
    this.btnAgregar = new JButton();
    this.btnModificar = new JButton();
    this.btnGuardar = new JButton();
    this.btnCancelar = new JButton();
    this.lblCliente = new JLabel();
    this.txtCliente = new JTextField();

    this.scrollObservaciones = new JScrollPane();
    this.txtObservaciones = new JTextArea();
    this.lblObservaciones = new JLabel();
    this.lblQuienContacta = new JLabel();
    this.lblContacto = new JLabel();
    this.lblModo = new JLabel();
    this.lblHora = new JLabel();
    this.lblFecha = new JLabel();
    this.txtFecha = new JTextField();
    this.btnFecha = new JButton();
    this.btnHora = new JButton();
    this.txtHora = new JTextField();
    this.txtModo = new JTextField();
    this.btnModo = new JButton();
    this.txtContacto = new JTextField();
    this.btnContacto = new JButton();
    this.btnLimpiarContacto = new JButton();
    this.btnEmpleado = new JButton();
    this.txtEmpleado = new JTextField();
    this.lblFechaRegistro = new JLabel();
    this.lblUsuario = new JLabel();
    this.txtFechaRegistro = new JTextField();
    this.txtUsuario = new JTextField();

    // Closing from the title bar disposes the dialog, and windowClosing also runs cerrar, which
    // has the same effect.
    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    this.setTitle("Contacto de Cobranza");
    this.addWindowListener(this);
    this.getContentPane().setLayout(new AbsoluteLayout());

    this.panelPrincipal.setLayout(new AbsoluteLayout());

    // FlowLayout alignment 1 is CENTER, with 8 pixels between buttons and 5 above and below.
    this.panelBotones.setLayout(new FlowLayout(1, 8, 5));

    this.btnEliminar.setText("Eliminar");
    this.btnEliminar.addActionListener(this);
    this.panelBotones.add(btnEliminar);

    this.btnAgregar.setText("Agregar");
    this.btnAgregar.addActionListener(this);
    this.panelBotones.add(btnAgregar);

    this.btnModificar.setText("Modificar");
    this.btnModificar.addActionListener(this);
    this.panelBotones.add(btnModificar);

    this.btnGuardar.setText("Guardar");
    this.btnGuardar.addActionListener(this);
    this.panelBotones.add(btnGuardar);

    this.btnCancelar.setText("Cancelar");
    this.btnCancelar.addActionListener(this);
    this.panelBotones.add(btnCancelar);

    this.panelPrincipal.add(this.panelBotones,
                            new AbsoluteConstraints(0, 387, 531, 36));

    this.lblCliente.setText("Cliente");
    // Labels sit at x=18 and fields at x=135, one row every 27 pixels: Cliente at 27, Fecha 54,
    // Hora 81, Modo 108, Contacto 135, Quien Contacta 162, Observaciones 189.
    this.panelPrincipal.add(this.lblCliente,
                            new AbsoluteConstraints(18, 27, -1, -1));

    this.txtCliente.setEditable(false);
    this.panelPrincipal.add(this.txtCliente,
                            new AbsoluteConstraints(135, 27, 261, -1));

    this.txtObservaciones.setColumns(20);
    // Style 0 is Font.PLAIN.
    txtObservaciones.setFont(new java.awt.Font("Monospaced", 0, 12));
    this.txtObservaciones.setLineWrap(true);
    this.txtObservaciones.setRows(5);
    this.scrollObservaciones.setViewportView(this.txtObservaciones);

    this.panelPrincipal.add(this.scrollObservaciones,
                            new AbsoluteConstraints(135, 189, 360, 90));

    this.lblObservaciones.setText("Observaciones");
    this.panelPrincipal.add(this.lblObservaciones,
                            new AbsoluteConstraints(18, 189, -1, -1));

    this.lblQuienContacta.setText("Quien Contacta");
    this.panelPrincipal.add(this.lblQuienContacta,
                            new AbsoluteConstraints(18, 162, -1, -1));

    this.lblContacto.setText("Contacto");
    this.panelPrincipal.add(this.lblContacto,
                            new AbsoluteConstraints(18, 135, -1, -1));

    this.lblModo.setText("Modo");
    this.panelPrincipal.add(this.lblModo,
                            new AbsoluteConstraints(18, 108, -1, -1));

    this.lblHora.setText("Hora");
    this.panelPrincipal.add(this.lblHora,
                            new AbsoluteConstraints(18, 81, -1, -1));

    this.lblFecha.setText("Fecha");
    this.panelPrincipal.add(this.lblFecha,
                            new AbsoluteConstraints(18, 54, -1, -1));

    this.txtFecha.setEditable(false);
    this.panelPrincipal.add(this.txtFecha,
                            new AbsoluteConstraints(135, 54, 90, -1));

    this.btnFecha.setText("...");
    this.btnFecha.addActionListener(this);
    this.panelPrincipal.add(this.btnFecha,
                            new AbsoluteConstraints(225, 54, -1, -1));

    this.btnHora.setText("...");
    this.btnHora.addActionListener(this);
    this.panelPrincipal.add(this.btnHora,
                            new AbsoluteConstraints(225, 81, -1, -1));

    this.txtHora.setEditable(false);
    this.panelPrincipal.add(this.txtHora,
                            new AbsoluteConstraints(135, 81, 90, -1));

    this.txtModo.setEditable(false);
    this.panelPrincipal.add(this.txtModo,
                            new AbsoluteConstraints(135, 108, 180, -1));

    this.btnModo.setText("...");
    this.btnModo.addActionListener(this);
    this.panelPrincipal.add(this.btnModo,
                            new AbsoluteConstraints(315, 108, -1, -1));

    this.txtContacto.setEditable(false);
    this.panelPrincipal.add(this.txtContacto,
                            new AbsoluteConstraints(135, 135, 261, -1));

    this.btnContacto.setText("...");
    this.btnContacto.addActionListener(this);
    this.panelPrincipal.add(this.btnContacto,
                            new AbsoluteConstraints(396, 135, -1, -1));

    this.btnLimpiarContacto.setText("x");
    this.btnLimpiarContacto.addActionListener(this);
    this.panelPrincipal.add(this.btnLimpiarContacto,
                            new AbsoluteConstraints(450, 135, -1, -1));

    this.btnEmpleado.setText("...");
    this.btnEmpleado.addActionListener(this);
    this.panelPrincipal.add(this.btnEmpleado,
                            new AbsoluteConstraints(396, 162, -1, -1));

    this.txtEmpleado.setEditable(false);
    this.panelPrincipal.add(this.txtEmpleado,
                            new AbsoluteConstraints(135, 162, 261, -1));

    this.lblFechaRegistro.setText("Fecha Registro");
    this.panelPrincipal.add(this.lblFechaRegistro,
                            new AbsoluteConstraints(18, 288, -1, -1));

    this.lblUsuario.setText("Usuario(AG)");
    this.panelPrincipal.add(this.lblUsuario,
                            new AbsoluteConstraints(18, 315, -1, -1));

    this.txtFechaRegistro.setEditable(false);
    this.panelPrincipal.add(this.txtFechaRegistro,
                            new AbsoluteConstraints(135, 288, 90, -1));

    this.txtUsuario.setEditable(false);
    this.panelPrincipal.add(this.txtUsuario,
                            new AbsoluteConstraints(135, 315, 180, -1));

    this.getContentPane().add(this.panelPrincipal,
                              new AbsoluteConstraints(0, 0, 531, 432));

    this.pack();
  }

  /**
   * el objeto que se recibe, es el obj. o boton. que origino el evento
   *
   */

  public void actionPerformed(ActionEvent e) {

    // The handler is chosen by comparing the event source by identity with each button field, so
    // an event from any other source is ignored.
    if (e.getSource() == this.btnEliminar) {
      this.eliminar(e);
    }
    else if (e.getSource() == this.btnAgregar) {
      this.agregar(e);
    }
    else if (e.getSource() == this.btnModificar) {
      this.modificar(e);
    }
    else if (e.getSource() == this.btnGuardar) {
      this.guardar(e);
    }
    else if (e.getSource() == this.btnCancelar) {
      this.cancelar(e);
    }
    else if (e.getSource() == this.btnFecha) {
      this.seleccionarFecha(e);
    }
    else if (e.getSource() == this.btnHora) {
      this.seleccionarHora(e);
    }
    else if (e.getSource() == this.btnModo) {
      this.seleccionarModo(e);
    }
    else if (e.getSource() == this.btnContacto) {
      this.seleccionarContacto(e);
    }
    else if (e.getSource() == this.btnLimpiarContacto) {
      this.limpiarContacto(e);
    }
    else if (e.getSource() == this.btnEmpleado) {
      this.seleccionarEmpleado(e);
    }
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  /**
   * Only closing events of this dialog itself reach cerrar.
   */
  public void windowClosing(WindowEvent e) {
    if (e.getSource() == ContactoCobranzaDialog.this) {
      this.cerrar(e);
    }
  }

  public void windowDeactivated(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowOpened(WindowEvent e) {
  }

  /**
   * A null result means the picker closed without a choice, so the current mode is kept. Otherwise
   * its id goes into the record and focus moves on along the chain fecha, hora, modo, contacto,
   * empleado, observaciones.
   */
  private void seleccionarModo(ActionEvent e) {
    ContactSelectDialog2 modoDialog = new ContactSelectDialog2(this, true);
    if (modoDialog.getResult() == null) {
      return;
    }
    ClientSummary modo = (ClientSummary) modoDialog.getResult();

    this.contacto.idModo = modo.id;

    this.txtModo.setText(modo.nombre);
    this.btnContacto.requestFocus();
  }

  /**
   * Opens the date picker on the record's current date. A null from get() means no date was
   * chosen, so nothing changes.
   */
  private void seleccionarFecha(ActionEvent e) {

    VObtFecha fechaDialog = new VObtFecha(this, true,
        this.contacto.fecha);
    if (fechaDialog.get() == null) {
      return;
    }
    this.contacto.fecha = fechaDialog.get();
    this.txtFecha.setText("" + this.contacto.fecha);
    this.btnHora.requestFocus();
  }

  /**
   * Starts a new record: resets contacto, fills in a default-constructed date and time, and ties
   * the record to the current client. It also preselects the session's employee when that
   * idEmpleado is positive.
   */
  private void agregar(ActionEvent e) {
    this.cargarContacto( -1);
    this.contacto.fecha = new Fecha();
    this.txtFecha.setText("" + this.contacto.fecha);
    this.contacto.hora = new Hora();
    this.txtHora.setText(this.contacto.hora.toString());
    this.contacto.idCliente = this.cliente.id;

    if (AppContext.Session.idEmpleado > 0) {
      String nom;
      try {
        nom = AppContext.DataAccess.
            getEmployeeName(AppContext.Session, AppContext.Session.idEmpleado);
      }
      catch (Exception ex) {
        UtilI.showError(this, ex);
        // A failed name lookup ends here, leaving estado as it was and the buttons unrefreshed.
        return;
      }
      this.contacto.idEmpleado = AppContext.Session.idEmpleado;
      this.txtEmpleado.setText(nom);
    }
    this.estado = 3;
    this.actualizarBotones();
  }

  /**
   * Only switches to state 4. Edits are then made in place on contacto, and cancelar discards them
   * by reloading the record by id.
   */
  private void modificar(ActionEvent e) {
    this.estado = 4;
    this.actualizarBotones();
  }

  /**
   * Deletes the shown record by its id after confirmation. A failed delete keeps everything as it
   * is; a successful one leaves a blank form in state 1.
   */
  private void eliminar(ActionEvent e) {

    if (!UtilI.confirm(this, "Est\u00e1 seguro de eliminarlo?")) {
      return;
    }

    try {
      AppContext.DataAccess.eliminarContactoCobranza(AppContext.Session, contacto.id);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    this.cargarContacto( -1);
    this.estado = 1;
    this.actualizarBotones();
  }

  /**
   * Read-only mode; actualizarBotones closes the dialog in this mode for every state except 3.
   */
  private boolean soloConsulta;

  /**
   * Stays null until guardarContacto succeeds, then holds the saved record.
   */
  private Object resultado;

  /**
   * Cancelar is enabled only in states 3 and 4. While modifying, the stored record is reloaded by
   * id and the form returns to state 2; while adding, the form is cleared back to state 1.
   */
  private void cancelar(ActionEvent e) {
    if (this.estado == 4) {
      this.cargarContacto(this.contacto.id);
      this.estado = 2;
    }
    else { // vacio
      this.cargarContacto( -1);
      this.estado = 1;
    }
    this.actualizarBotones();
  }

  private void guardar(ActionEvent e) {
    this.guardarContacto();
  }

  /**
   * Validates, then inserts or updates the record. Every failure shows a message and returns,
   * leaving estado and the buttons unchanged.
   */
  private void guardarContacto() {

    // Saves only while Guardar is enabled, that is, in states 3 and 4.
    if (!this.btnGuardar.isEnabled()) {
      return;
    }

    UtilI.commitEdits(this);

    // Required fields are checked in the order fecha, hora, modo, empleado. An idModo or
    // idEmpleado of 0 counts as unset, while the contact person may stay 0.
    if (this.contacto.fecha == null) {
      UtilI.showMessage(this, "Debe indicar la FECHA");
      return;
    }
    if (this.contacto.hora == null) {
      UtilI.showError(this, "Debe indicar la HORA");
      return;
    }
    if (this.contacto.idModo == 0) {
      UtilI.showError(this, "Debe indicar el MODO de contacto");
      return;
    }
    if (this.contacto.idEmpleado == 0) {
      UtilI.showError(this, "Debe indicar el EMPLEADO QUE HACE EL CONTACTO");
      return;
    }
    this.contacto.observaciones = Util.formatear(this.txtObservaciones.getText());

    try {
      // In state 3 the id returned by the insert is stored in contacto, so later Modificar,
      // Eliminar and Cancelar address the stored record.
      if (this.estado == 3) { // Agregar
        this.contacto.id = AppContext.DataAccess.
            agregarContactoCobranza(AppContext.Session, this.contacto);
      }
      else {
        AppContext.DataAccess.modificarContactoCobranza(AppContext.Session, this.contacto);
      }
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    this.resultado = this.contacto;

    this.estado = 2;
    this.actualizarBotones();
  }

  /**
   * Returns the last successfully saved ContactoCobranza, or null if no save succeeded in this
   * dialog.
   */
  public Object getResultado() {
    return this.resultado;
  }

  private void cerrar(WindowEvent e) {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Lists the contacts of the record's client. A chosen Contact sets idContacto, and the buttons
   * are refreshed so the clear button becomes enabled.
   */
  private void seleccionarContacto(ActionEvent e) {

    ClientContactDialog oc =
        new ClientContactDialog(this, true, this.contacto.idCliente, -1, false);
    if (oc.getResult() == null) {
      return;
    }
    Contact c = (Contact) oc.getResult();

    this.contacto.idContacto = c.id;
    this.txtContacto.setText(c.name);
    this.actualizarBotones();
    this.btnEmpleado.requestFocus();
  }

  /**
   * A null selection keeps the current employee. Otherwise its id and name are taken and focus
   * moves to the observations area.
   */
  private void seleccionarEmpleado(ActionEvent e) {
    EmployeeSelectDialog empleadoDialog = new EmployeeSelectDialog(this, true);
    if (empleadoDialog.getSelectedEmployee() == null) {
      return;
    }
    Employee empleado = empleadoDialog.getSelectedEmployee();
    this.contacto.idEmpleado = empleado.id;
    this.txtEmpleado.setText(empleado.name);
    this.txtObservaciones.requestFocus();
  }

  /**
   * Sets idContacto back to 0, the value for no contact person, and refreshes so the clear button
   * is disabled again.
   */
  private void limpiarContacto(ActionEvent e) {
    this.contacto.idContacto = 0;
    this.txtContacto.setText("");
    this.actualizarBotones();
  }

  /**
   * Same pattern as the date picker: null keeps the time; otherwise the new Hora is stored and
   * shown, and focus moves to the mode button.
   */
  private void seleccionarHora(ActionEvent e) {
    TimePicker hhmmDialog = new TimePicker(this, true, this.contacto.hora);
    if (hhmmDialog.getTime() == null) {
      return;
    }
    this.contacto.hora = hhmmDialog.getTime();
    this.txtHora.setText(this.contacto.hora.toString());
    this.btnModo.requestFocus();
  }
}
