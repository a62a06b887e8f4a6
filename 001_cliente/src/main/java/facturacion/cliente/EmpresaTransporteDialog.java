/*
 * Shows a Swing dialog that searches, adds, edits and deletes one transport company (a
 * CompanyEntry) through AppContext.DataAccess. A mode field (normal, view, add, modify) records
 * where the user is. Each button handler changes the record or the mode and then calls
 * actualizarEstado, which enables controls from that mode. cargar either fetches a company by id
 * into the fields or clears them for -1. In direct-add mode the dialog opens in add mode and
 * closes as soon as it leaves it, and getResultado returns the last saved record.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.CompanyEntry;
import reutil.UtilI;

public class EmpresaTransporteDialog extends JDialog implements ActionListener, WindowListener
{
  /**
   * modo always holds one of these four values, and actualizarEstado sets every control's enabled
   * or editable state from it.
   */
  private static final int MODO_NORMAL = 1;
  private static final int MODO_VER = 2;
  private static final int MODO_AGREGAR = 3;
  private static final int MODO_MODIFICAR = 4;
  
  private int modo;

  /**
   * Starts as an empty entry so that actualizarEstado can read empresa.id before any record is
   * loaded; an id of 0 keeps Modificar and Eliminar disabled.
   */
  private CompanyEntry empresa = new CompanyEntry();
  /**
   * When true, the dialog only adds one company: it opens in add mode and closes on the next mode
   * change, whether that comes from a save or a cancel.
   */
  private boolean agregarDirecto;
  /**
   * Set only by a successful guardar, so it stays null if the user closes without saving.
   */
  private Object resultado;
  
  private JButton btnAgregar;
  private JButton btnBuscar;
  private JButton btnCancelar;
  private JButton btnEliminar;
  private JButton btnGuardar;
  private JButton btnModificar;
  private ButtonGroup grupoBotones;
  private JCheckBox chkActiva;
  private JLabel lblNombre;
  private JLabel lblNombreCorto;
  private JPanel panelPrincipal;
  private JPanel panelBotones;
  private JTextField txtNombre;
  private JTextField txtNombreCorto;

  /**
   * Opens with no record loaded (id -1) and in normal mode.
   */
  public EmpresaTransporteDialog(JFrame parent, boolean modal)
  {
    super(parent, modal);
   
    inicializar(-1, false);
  }

  /**
   * An idEmpresa of -1 opens an empty form; any other value loads that company and starts in view
   * mode.
   */
  public EmpresaTransporteDialog(JDialog parent, boolean modal, int idEmpresa, boolean agregarDirecto)
  {
    super(parent, modal);
   
    inicializar(idEmpresa, agregarDirecto);
  }

  /**
   * Components must exist before cargar fills them, and agregarDirecto must be set before
   * actualizarEstado checks it.
   */
  private void inicializar(int idEmpresa, boolean agregarDirecto)
  {
    crearComponentes();
    
    this.agregarDirecto = agregarDirecto;
    
    cargar(idEmpresa);

    if (idEmpresa != -1)
      modo = MODO_VER;
    else
      modo = MODO_NORMAL;

    if (agregarDirecto) {
      agregar(null);
    }

    actualizarEstado();

    UtilI.showWindow(this); 
  }

  private void actualizarEstado() {
    // In direct-add mode the dialog closes as soon as it leaves add mode
    if ((agregarDirecto) && (modo != MODO_AGREGAR)) {
      setVisible(false);
      dispose();
      return;
    }

    // Search and add are offered only while no edit is in progress; cancel and save are offered
    // only during one.
    btnBuscar.setEnabled(modo == MODO_VER || modo == MODO_NORMAL);
    btnAgregar.setEnabled(modo == MODO_VER || modo == MODO_NORMAL);
    
    btnCancelar.setEnabled(modo == MODO_AGREGAR || modo == MODO_MODIFICAR);

    // Both need a stored record. A new CompanyEntry has id 0, so they stay off until a search or
    // an insert supplies a real id.
    btnModificar.setEnabled(modo == MODO_VER && empresa.id != 0);
    btnGuardar.setEnabled(modo == MODO_AGREGAR || modo == MODO_MODIFICAR);
    btnEliminar.setEnabled(modo == MODO_VER && empresa.id != 0);

    chkActiva.setEnabled(modo == MODO_AGREGAR || modo == MODO_MODIFICAR);

    txtNombre.setEditable(modo == MODO_AGREGAR || modo == MODO_MODIFICAR);
    txtNombreCorto.setEditable(modo == MODO_AGREGAR || modo == MODO_MODIFICAR);
  }

  /**
   * With -1 it replaces empresa with a new entry and clears the form. If the fetch fails, the
   * error is shown and both empresa and the fields keep their previous values.
   */
  private void cargar(int idEmpresa)
  {
    if (idEmpresa == -1)
    {
      empresa = new CompanyEntry();

      chkActiva.setSelected(false);
      txtNombre.setText("");
      txtNombreCorto.setText("");
      
      return;
    }

    try
    {
      empresa = AppContext.DataAccess.obtenerEmpresa(AppContext.Session, idEmpresa);
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }

    // The box is ticked when estado is 0, the same mapping guardar writes back (0 for active, 1
    // for inactive).
    chkActiva.setSelected(empresa.estado == 0);
    
    txtNombre.setText(empresa.name);
    txtNombreCorto.setText(empresa.nombreCorto);
  }

  private void crearComponentes()
  {
    this.grupoBotones = new ButtonGroup();
    this.panelPrincipal = new JPanel();
    this.lblNombre = new JLabel();
    this.txtNombre = new JTextField();
    this.panelBotones = new JPanel();
    this.btnBuscar = new JButton();
    this.btnEliminar = new JButton();
    this.btnAgregar = new JButton();
    this.btnModificar = new JButton();
    this.btnGuardar = new JButton();
    this.btnCancelar = new JButton();
    this.chkActiva = new JCheckBox();
    this.lblNombreCorto = new JLabel();
    this.txtNombreCorto = new JTextField();

    // 2 is WindowConstants.DISPOSE_ON_CLOSE; windowClosing also hides and disposes the dialog
    // through cerrar.
    setDefaultCloseOperation(2);
    setTitle("Mantención de Empresas de Transporte");
    addWindowListener(this);
    getContentPane().setLayout(new AbsoluteLayout());

    this.panelPrincipal.setLayout(new AbsoluteLayout());

    this.lblNombre.setText("Nombre");
    this.panelPrincipal.add(this.lblNombre, new AbsoluteConstraints(27, 45, -1, -1));

    this.txtNombre.addActionListener(this);
    this.panelPrincipal.add(this.txtNombre, new AbsoluteConstraints(117, 45, 342, -1));

    this.btnBuscar.setText("Buscar");
    this.btnBuscar.addActionListener(this);
    this.panelBotones.add(this.btnBuscar);

    this.btnEliminar.setText("Eliminar");
    this.btnEliminar.addActionListener(this);
    this.panelBotones.add(this.btnEliminar);

    this.btnAgregar.setText("Agregar");
    this.btnAgregar.addActionListener(this);
    this.panelBotones.add(this.btnAgregar);

    this.btnModificar.setText("Modificar");
    this.btnModificar.addActionListener(this);
    this.panelBotones.add(this.btnModificar);

    this.btnGuardar.setText("Guardar");
    this.btnGuardar.addActionListener(this);
    this.panelBotones.add(this.btnGuardar);

    this.btnCancelar.setText("Cancelar");
    this.btnCancelar.addActionListener(this);
    this.panelBotones.add(this.btnCancelar);

    this.panelPrincipal.add(this.panelBotones, new AbsoluteConstraints(0, 117, 504, 36));

    this.chkActiva.setText("Activa");
    this.panelPrincipal.add(this.chkActiva, new AbsoluteConstraints(423, 9, -1, -1));

    this.lblNombreCorto.setText("Nombre Corto");
    this.panelPrincipal.add(this.lblNombreCorto, new AbsoluteConstraints(27, 72, -1, -1));

    this.txtNombreCorto.addActionListener(this);
    this.panelPrincipal.add(this.txtNombreCorto, new AbsoluteConstraints(117, 72, 99, -1));

    getContentPane().add(this.panelPrincipal, new AbsoluteConstraints(0, 0, 504, 162));

    pack();
  }

  /**
   * The two text fields and all six buttons share this listener, and the event source picks the
   * handler. Pressing Enter in a text field fires its event.
   */
  @Override
  public void actionPerformed(ActionEvent evt) { if (evt.getSource() == this.txtNombre)
      alEnterNombre(evt);
    else if (evt.getSource() == this.btnBuscar)
      buscar(evt);
    else if (evt.getSource() == this.btnEliminar)
      eliminar(evt);
    else if (evt.getSource() == this.btnAgregar)
      agregar(evt);
    else if (evt.getSource() == this.btnModificar)
      modificar(evt);
    else if (evt.getSource() == this.btnGuardar)
      guardar(evt);
    else if (evt.getSource() == this.btnCancelar)
      cancelar(evt);
    else if (evt.getSource() == this.txtNombreCorto)
      alEnterNombreCorto(evt); }

  @Override
  public void windowActivated(WindowEvent evt) {
  }

  @Override
  public void windowClosed(WindowEvent evt) {
  }

  @Override
  public void windowClosing(WindowEvent evt) { if (evt.getSource() == this)
      cerrar(evt); }

  @Override
  public void windowDeactivated(WindowEvent evt) {
  }

  @Override
  public void windowDeiconified(WindowEvent evt) {
  }

  @Override
  public void windowIconified(WindowEvent evt) {
  }

  @Override
  public void windowOpened(WindowEvent evt) {
  }

  /**
   * Enter saves only while Guardar is enabled, which means add or modify mode; otherwise it does
   * nothing.
   */
  private void alEnterNombre(ActionEvent evt) {
    if (this.btnGuardar.isEnabled())
      guardar();
  }

  /**
   * If nothing is selected, the form and the mode stay as they were.
   */
  private void buscar(ActionEvent evt) {
    CompanySelectDialog ns = new CompanySelectDialog(this, true);
    if (ns.getSelected() == null) {
      return;
    }
    cargar(((CompanyEntry)ns.getSelected()).id);
    this.modo = MODO_VER;
    actualizarEstado();
  }

  /**
   * cargar(-1) clears the form first. Activa is then ticked, so a new company defaults to estado
   * 0.
   */
  private void agregar(ActionEvent evt) {
    cargar(-1);
    
    this.chkActiva.setSelected(true);

    this.modo = MODO_AGREGAR;
    actualizarEstado();

    this.txtNombre.requestFocus();
  }

  /**
   * Only the mode changes; the fields already hold the loaded record and simply become editable.
   */
  private void modificar(ActionEvent evt) {
    this.modo = MODO_MODIFICAR;
    actualizarEstado();
  }

  /**
   * If the delete fails, the record and view mode remain so the user can retry.
   */
  private void eliminar(ActionEvent evt) {
    if (!UtilI.confirm(this, "Está seguro de eliminarla?")) {
      return;
    }
    try
    {
      AppContext.DataAccess.eliminarEmpresa(AppContext.Session, this.empresa.id);
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }

    cargar(-1);
    this.modo = MODO_NORMAL;
    actualizarEstado();
  }

  /**
   * Cancelling an edit reloads the stored record to discard the changes; cancelling an add clears
   * the form. In direct-add mode this mode change closes the dialog.
   */
  private void cancelar(ActionEvent evt) {
    if (this.modo == MODO_MODIFICAR) {
      cargar(this.empresa.id);
      this.modo = MODO_VER;
    } else {
      cargar(-1);
      this.modo = MODO_NORMAL;
    }
    actualizarEstado();
  }

  private void guardar(ActionEvent evt) {
    guardar();
  }

  /**
   * Validation only rejects zero-length text, so a name made of spaces passes. A failed check
   * shows a warning and leaves the mode unchanged.
   */
  private void guardar() {
    UtilI.commitEdits(this);

    if (this.txtNombre.getText().length() == 0) {
      UtilI.showWarning(this, "Debe indicar un NOMBRE.");
      return;
    }
    if (this.txtNombreCorto.getText().length() == 0) {
      UtilI.showWarning(this, "Debe indicar un NOMBRE CORTO.");
      return;
    }

    this.empresa.estado = 0;
    if (!this.chkActiva.isSelected()) {
      this.empresa.estado = 1;
    }
    this.empresa.name = this.txtNombre.getText();
    this.empresa.nombreCorto = this.txtNombreCorto.getText();

    try
    {
      // In add mode the id returned by the insert is stored, so a later modify updates that same
      // company and Modificar and Eliminar become enabled.
      if (this.modo == MODO_AGREGAR)
        this.empresa.id = AppContext.DataAccess.insertarEmpresa(AppContext.Session, this.empresa);
      else
        AppContext.DataAccess.actualizarEmpresa(AppContext.Session, this.empresa);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }

    // After a save the mode is view; in direct-add mode actualizarEstado therefore closes the
    // dialog at this point.
    this.resultado = this.empresa;
    this.modo = MODO_VER;
    actualizarEstado();
  }

  /**
   * Returns the last saved CompanyEntry typed as Object, or null if nothing was saved.
   */
  public Object getResultado()
  {
    return this.resultado;
  }

  private void cerrar(WindowEvent evt) {
    setVisible(false);
    dispose();
  }

  /**
   * Follows the same rule as alEnterNombre: Enter saves only when Guardar is enabled.
   */
  private void alEnterNombreCorto(ActionEvent evt) {
    if (this.btnGuardar.isEnabled())
      guardar();
  }
}
