/*
 * Edits the e-mail settings for the stock report: an on/off flag, a list of weekday-and-hour send
 * times, a sender account and a list of recipient addresses. cargarConfiguracion reads these from
 * CatalogService.obtenerParametros into correos, horarios and remitente and redraws both tables.
 * Each later edit changes those fields in memory and redraws; only guardar sends them back through
 * guardarNotificacionesEmail. The modo field controls which actions work: Modificar switches from
 * browsing (2) to editing (4), a successful Guardar returns to browsing, and Cancelar reloads from
 * the service, discarding local changes. In editing mode, double-clicking a row edits it and
 * Delete removes it.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.VObtEmail;
import reutil.Informe;
import reutil.DiaH;
import reutil.VObtDiaH;
import reutil.CuentaEmail;
import reutil.Valores;
import reutil.Util;
import reutil.UtilI;

public class NotificacionesEmailDialog
    extends JDialog
    implements ActionListener, KeyListener, MouseListener {

  /**
   * Read by actualizarBotones and by the row edit and delete handlers, which do nothing unless it
   * is 4; it starts at 1 and the first successful load sets it to 2.
   */
  private int modo; //1=cargando 2,4=navegando,editando
  /**
   * Recipient addresses as Strings; every change is followed by cargarTablaCorreos, so row i of
   * tablaCorreos shows element i, and the edit and delete handlers rely on that.
   */
  private Vector correos;
  /**
   * DiaH entries, each with a day index and an hour, kept in the same row-for-element order as
   * tablaHorarios.
   */
  private Vector horarios;
  /**
   * Sender account; null means none has been chosen, which guardar sends as id -1 and rejects only
   * when sending is enabled.
   */
  private CuentaEmail remitente;

  public NotificacionesEmailDialog(JFrame parent, boolean modal) {
    super(parent, modal);
    this.modo = 1; //cargando datos
    this.correos = new Vector();
    this.horarios = new Vector();
    this.remitente = null;
    initComponents();
    // Loading runs after initComponents because it fills the tables and fields created there.
    cargarConfiguracion();
    UtilI.showWindow( this);
  }

  private void cargarConfiguracion() {
    Valores params = null;
    try {
      params = AppContext.CatalogService.obtenerParametros(
          AppContext.Session);
      // All four values come from a single parameter set under fixed keys; the loaded vectors
      // replace the empty ones created in the constructor.
      casillaEnviar.setSelected(params.getInt("notifEmailSD") == 1);
      correos = (Vector) params.get("emailsNotifSD");
      horarios = (Vector) params.get("horasNotifSD");
      remitente = (CuentaEmail) params.get("remitenteSD");
    }
    catch (Exception ex) {
      // On failure the method returns before modo and the tables change, so the dialog keeps its
      // previous state.
      UtilI.showError(this, ex);
      return;
    }
    cargarTablaCorreos();
    cargarTablaHorarios();
    // The field is cleared first so that a reload with no sender removes any previously shown
    // address.
    campoRemitente.setText("");
    if (this.remitente != null) campoRemitente.setText(this.remitente.email);
    modo = 2; //navegando
    actualizarBotones();
  }

  private void actualizarBotones() {
    // Editing controls are enabled only in mode 4 and Modificar only in mode 2, so a save or
    // reload is needed to leave editing.
    casillaEnviar.setEnabled(modo == 4);
    botonRemitente.setEnabled(modo == 4);
    botonAgregarCorreo.setEnabled(modo == 4);
    botonCancelar.setEnabled(modo == 4);
    botonModificar.setEnabled(modo == 2);
    botonGuardar.setEnabled(modo == 4);
    botonAgregarHorario.setEnabled(modo == 4);
  }

  private void cargarTablaCorreos() {
    String[] columnas = new String[] {"E-mails"};
    int[] anchos = new int[] {100};
    Informe tabla = new Informe(columnas);
    // Rows are added in vector order, which keeps each row index equal to its vector index.
    for (int i = 0; i < correos.size(); i++) {
      tabla.agregarComoFila(new Object[] {correos.get(i)});
    }
    UtilI.fillTable(tablaCorreos, anchos, tabla);
  }

  private void cargarTablaHorarios() {
    String[] columnas = new String[] {"Día semana", "Hora"};
    int[] anchos = new int[] {60, 40};
    Informe tabla = new Informe(columnas);
    for (int i = 0; i < horarios.size(); i++) {
      DiaH horario = (DiaH) horarios.get(i);
      // horario.dia indexes Util.DIAS_SEMANA to get the day name; the hour is shown as stored.
      tabla.agregarComoFila(new Object[] {Util.DIAS_SEMANA[horario.dia], horario.hora});
    }
    UtilI.fillTable(tablaHorarios, anchos, tabla);
  }

  private void initComponents() {//GEN-BEGIN:initComponents
//     <editor-fold defaultstate="collapsed" desc=" Generated Code "> 
     grupo = new ButtonGroup();
     panelPrincipal = new JPanel();
     panelBotones = new JPanel();
     botonModificar = new JButton();
     botonGuardar = new JButton();
     botonCancelar = new JButton();
     etiquetaDestinatarios = new JLabel();
     panelCorreos = new JPanel();
     scrollCorreos = new JScrollPane();
     tablaCorreos = new JTable();
     panelBotonesCorreos = new JPanel();
     botonAgregarCorreo = new JButton();
     casillaEnviar = new JCheckBox();
     etiquetaRemitente = new JLabel();
     campoRemitente = new JTextField();
     botonRemitente = new JButton();
     panelHorarios = new JPanel();
     scrollHorarios = new JScrollPane();
     tablaHorarios = new JTable();
     panelBotonesHorarios = new JPanel();
     botonAgregarHorario = new JButton();

     setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
     setTitle("Opciones de Notificaciones E-mail");
     getContentPane().setLayout(new AbsoluteLayout());

     panelPrincipal.setLayout(new AbsoluteLayout());

     // FlowLayout alignment 1 is CENTER; the row button panels below use 2, which is RIGHT.
     panelBotones.setLayout(new FlowLayout(1, 12, 5));

     botonModificar.setText("Modificar");
     botonModificar.addActionListener(this);
     panelBotones.add(botonModificar);

     botonGuardar.setText("Guardar");
     botonGuardar.addActionListener(this);
     panelBotones.add(botonGuardar);

     botonCancelar.setText("Cancelar");
     botonCancelar.addActionListener(this);
     panelBotones.add(botonCancelar);

     panelPrincipal.add(panelBotones, new AbsoluteConstraints(0, 414, 369, 36));

     etiquetaDestinatarios.setText("Destinatario(s) serán:");
     panelPrincipal.add(etiquetaDestinatarios, new AbsoluteConstraints(36, 252, -1, -1));

     panelCorreos.setLayout(new BorderLayout());

     // Placeholder model; cargarTablaCorreos replaces it on load through UtilI.fillTable.
     tablaCorreos.setModel(new DefaultTableModel(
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
     // Mouse and key listeners provide double-click editing and Delete removal, both of which work
     // only in mode 4.
     tablaCorreos.addMouseListener(this);
     tablaCorreos.addKeyListener(this);
     scrollCorreos.setViewportView(tablaCorreos);

     panelCorreos.add(scrollCorreos, BorderLayout.CENTER);

     panelBotonesCorreos.setLayout(new FlowLayout(2, 5, 1));

     botonAgregarCorreo.setText("Agregar");
     botonAgregarCorreo.addActionListener(this);
     panelBotonesCorreos.add(botonAgregarCorreo);

     panelCorreos.add(panelBotonesCorreos, BorderLayout.SOUTH);

     panelPrincipal.add(panelCorreos, new AbsoluteConstraints(36, 270, 306, 126));

     casillaEnviar.setText("Enviar Informe Stock por e-mail en los sgtes horarios:");
     panelPrincipal.add(casillaEnviar, new AbsoluteConstraints(27, 27, -1, -1));

     etiquetaRemitente.setText("Remitente será:");
     panelPrincipal.add(etiquetaRemitente, new AbsoluteConstraints(36, 207, -1, -1));

     campoRemitente.setEditable(false);
     panelPrincipal.add(campoRemitente, new AbsoluteConstraints(36, 225, 261, -1));

     botonRemitente.setText("...");
     botonRemitente.addActionListener(this);
     panelPrincipal.add(botonRemitente, new AbsoluteConstraints(297, 225, -1, -1));

     panelHorarios.setLayout(new BorderLayout());

     // Placeholder model; cargarTablaHorarios replaces it with the day and hour columns on load.
     tablaHorarios.setModel(new DefaultTableModel(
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
     tablaHorarios.addMouseListener(this);
     tablaHorarios.addKeyListener(this);
     scrollHorarios.setViewportView(tablaHorarios);

     panelHorarios.add(scrollHorarios, BorderLayout.CENTER);

     panelBotonesHorarios.setLayout(new FlowLayout(2, 5, 1));

     botonAgregarHorario.setText("Agregar");
     botonAgregarHorario.addActionListener(this);
     panelBotonesHorarios.add(botonAgregarHorario);

     panelHorarios.add(panelBotonesHorarios, BorderLayout.SOUTH);

     panelPrincipal.add(panelHorarios, new AbsoluteConstraints(36, 54, 306, 144));

     getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 369, 459));

     pack();
//     </editor-fold>
  }

  /**
   * Cancelar goes to recargar, which reloads from the service rather than restoring a local copy.
   */
  public void actionPerformed(java.awt.event.ActionEvent evt) {
    if (evt.getSource() == botonModificar)
      modificar(evt);
    else if (evt.getSource() == botonGuardar)
      guardar(evt);
    else if (evt.getSource() == botonCancelar)
      recargar(evt);
    else if (evt.getSource() == botonAgregarCorreo)
      agregarCorreo(evt);
    else if (evt.getSource() == botonRemitente)
      seleccionarRemitente(evt);
    else if (evt.getSource() == botonAgregarHorario)
      agregarHorario(evt);
  }

  /**
   * Every key press on a table reaches the matching delete handler, which ignores any key other
   * than Delete.
   */
  public void keyPressed(KeyEvent e) {
    if (e.getSource() == tablaHorarios)
      eliminarHorario(e);
    else if (e.getSource() == tablaCorreos)
      eliminarCorreo(e);
  }

  public void keyReleased(KeyEvent e) {}

  public void keyTyped(KeyEvent e) {}

  /**
   * Every click reaches the matching edit handler, which acts only on a double-click.
   */
  public void mouseClicked(MouseEvent e) {
    if (e.getSource() == tablaCorreos)
      editarCorreo(e);
    else if (e.getSource() == tablaHorarios)
      editarHorario(e);
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) {}

  private void recargar(ActionEvent evt) {
    // Reloading discards unsaved edits and sets modo back to 2 through cargarConfiguracion.
    cargarConfiguracion();
  }

  private void guardar(ActionEvent evt) {
    UtilI.commitEdits(this);
    int enviar = 0;
    // The checkbox maps to 1 or 0; enabling sending without a sender is rejected before any
    // service call.
    if (casillaEnviar.isSelected()) enviar = 1;
    if (enviar == 1 && remitente == null) {
      UtilI.showError( this, "Indique REMITENTE por favor.");
      botonRemitente.requestFocus();
      return;
    }
    // -1 is sent as the sender id when no sender is set.
    int idRemitente = -1;
    if (remitente != null) idRemitente = remitente.id;
    try {
      AppContext.CatalogService.guardarNotificacionesEmail(
          AppContext.Session, enviar, horarios, idRemitente, correos);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // Browsing mode is restored only after the service call succeeds; after an exception the
    // dialog stays in editing mode with the local changes intact.
    modo = 2;
    actualizarBotones();
  }

  private void modificar(ActionEvent evt) {
    modo = 4;
    actualizarBotones();
  }

  private void agregarCorreo(ActionEvent evt) {
    // Reached only while the button is enabled, which is only in mode 4; a dismissed dialog
    // returns null and nothing is added.
    VObtEmail dialog = new VObtEmail(this, true);
    if (dialog.get() == null)
      return;
    String email = dialog.get();
    correos.add(email);
    // The list is re-sorted in natural String order after each addition, so a new address may not
    // end up last; duplicate addresses are kept.
    java.util.Collections.sort(correos);
    cargarTablaCorreos();
    actualizarBotones();
  }

  private void editarCorreo(MouseEvent evt) {
    if (modo != 4)
      return;
    // The row selected by the click is read before the click count is checked, so a single click
    // returns without doing anything.
    int renglon = tablaCorreos.getSelectedRow();
    if (renglon == -1)
      return;
    if (evt.getClickCount() != 2)
      return;
    // The old address is handed to VObtEmail; the replacement stays at the same index and the list
    // is not re-sorted.
    String emailViejo = (String) correos.get(renglon);
    VObtEmail dialog = new VObtEmail(this, true, emailViejo);
    if (dialog.get() == null)
      return;
    this.correos.set(renglon, dialog.get());
    cargarTablaCorreos();
  }

  private void seleccionarRemitente(ActionEvent evt) {
    // The dialog is modal; a null getResult means no choice was made, and the current sender
    // stays.
    EmailSelectDialog dialog = new EmailSelectDialog(this,
        true);
    if (dialog.getResult() == null)
      return;
    remitente = dialog.getResult();
    campoRemitente.setText(remitente.email);
  }

  private void editarHorario(MouseEvent evt) {
    if (modo != 4)
      return;
    int renglon = tablaHorarios.getSelectedRow();
    if (renglon == -1)
      return;
    if (evt.getClickCount() != 2)
      return;
    // The existing day and hour are handed to VObtDiaH; a non-null result replaces the entry at
    // the same index.
    DiaH horaVieja = (DiaH) horarios.get(
        renglon);
    VObtDiaH dialog = new VObtDiaH(
        this, true, horaVieja.dia, horaVieja.hora);
    if (dialog.get() == null)
      return;
    this.horarios.set(renglon, dialog.get());
    cargarTablaHorarios();
  }

  private void agregarHorario(ActionEvent evt) {
    VObtDiaH dialog = new VObtDiaH(this, true);
    if (dialog.get() == null)
      return;
    DiaH nuevo = dialog.get();
    horarios.add(nuevo);
    // The list goes through DiaH.borrarRepetidas before the redraw, so the table reflects whatever
    // entries that call leaves.
    DiaH.borrarRepetidas(horarios);
    cargarTablaHorarios();
    actualizarBotones();
  }

  private void eliminarHorario(KeyEvent evt) {
    if (modo != 4)
      return;
    // Only the Delete key removes a row; other keys are not consumed here and keep their normal
    // table behavior.
    if (evt.getKeyCode() != KeyEvent.VK_DELETE)
      return;
    int renglon = tablaHorarios.getSelectedRow();
    if (renglon == -1)
      return;
    // Removing by the selected row index works because rows mirror vector order, and the redraw
    // keeps later indexes aligned.
    horarios.remove(renglon);
    cargarTablaHorarios();
    actualizarBotones();
  }

  private void eliminarCorreo(KeyEvent evt) {
    if (modo != 4)
      return;
    if (evt.getKeyCode() != KeyEvent.VK_DELETE)
      return;
    int renglon = tablaCorreos.getSelectedRow();
    if (renglon == -1)
      return;
    // Same index rule as for times: the selected row is the vector index, and the table is redrawn
    // at once.
    correos.remove(renglon);
    cargarTablaCorreos();
    actualizarBotones();
  }

  private javax.swing.JButton botonAgregarCorreo;
  private javax.swing.JButton botonAgregarHorario;
  private javax.swing.JButton botonCancelar;
  private javax.swing.ButtonGroup grupo;
  private javax.swing.JButton botonGuardar;
  private javax.swing.JButton botonModificar;
  private javax.swing.JButton botonRemitente;
  private javax.swing.JCheckBox casillaEnviar;
  private javax.swing.JLabel etiquetaDestinatarios;
  private javax.swing.JLabel etiquetaRemitente;
  private javax.swing.JPanel panelPrincipal;
  private javax.swing.JPanel panelBotones;
  private javax.swing.JPanel panelCorreos;
  private javax.swing.JPanel panelBotonesCorreos;
  private javax.swing.JPanel panelHorarios;
  private javax.swing.JPanel panelBotonesHorarios;
  private javax.swing.JScrollPane scrollCorreos;
  private javax.swing.JScrollPane scrollHorarios;
  private javax.swing.JTable tablaCorreos;
  private javax.swing.JTable tablaHorarios;
  private javax.swing.JTextField campoRemitente;

  // End of variables declaration//GEN-END:variables

}
