/*
 * Marks a sales note as void, either one not yet entered or one already stored. For a new note,
 * the number, issue date and branch go straight to registerNullInvoice. For a stored note, the
 * note is looked up, checked for prior voiding and for permissions, confirmed by the user, then
 * passed to voidNote. The radio buttons choose the mode, and ajustarPanel shows the date and
 * branch panel only for a new note, moving the Registrar button and resizing the dialog to match.
 * Enter in the number field and the Registrar button both lead to registrarNotaNula; in the new
 * mode, Enter goes through the date picker first.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.NotaVenta;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Sucursal;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

/***
 * Ventana para registrar notas de venta como NULAS, tanto nuevas <br>
 * como ya registradas.
 */
public class AnularNotaVentaDialog
    extends JDialog
    implements ActionListener, ItemListener {

  /**
   * Branch used only when registering a new void note; it starts as DocumentTypes.defaultBranch
   * and changes only through seleccionarSucursal.
   */
  private Sucursal sucursal;
  /**
   * Issue date for a new void note; it is set to a fresh Fecha in the constructor, so registering
   * needs no null check for it, and it is replaced only when the picker returns a non-null date.
   */
  private Fecha fecha;

  public AnularNotaVentaDialog(java.awt.Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
    this.fecha = new Fecha();
    campoFecha.setText("" + fecha);
    this.sucursal = DocumentTypes.defaultBranch;
    campoSucursal.setText(sucursal.nombre);
    // Must run after initComponents: radioRegistrada is selected by default, so the first layout
    // hides the detail panel and uses the short height of 237.
    ajustarPanel();
    campoNota.requestFocus();
    UtilI.showWindow(this);
  }

  /**
   * Removes and re-adds botonRegistrar because AbsoluteLayout takes the position from the
   * constraints given when the component is added. The new mode puts it at y 260, just below the
   * 99-high detail panel that starts at y 162, with a dialog height of 332. The registered mode
   * puts it at y 165 with a height of 237.
   */
  private void ajustarPanel() {
    panelDetalle.setVisible(radioNueva.isSelected());
    if (radioNueva.isSelected()) {
      panelPrincipal.remove(botonRegistrar);
      panelPrincipal.add(botonRegistrar, new AbsoluteConstraints(153, 260, -1, -1));
      this.setSize(this.getWidth(), 332);
    }
    else {
      panelPrincipal.remove(botonRegistrar);
      panelPrincipal.add(botonRegistrar, new AbsoluteConstraints(153, 165, -1, -1));
      this.setSize(this.getWidth(), 237);
    }
  }

  private void initComponents() {//GEN-BEGIN:initComponents
     grupoAuxiliar = new ButtonGroup();
     grupoTipo = new ButtonGroup();
     panelPrincipal = new JPanel();
     etiquetaNumero = new JLabel();
     campoNota = new JTextField();
     botonRegistrar = new JButton();
     panelDetalle = new JPanel();
     etiquetaSucursal = new JLabel();
     campoSucursal = new JTextField();
     botonSucursal = new JButton();
     botonFecha = new JButton();
     campoFecha = new JTextField();
     etiquetaFecha = new JLabel();
     etiquetaMasDatos = new JLabel();
     etiquetaTipo = new JLabel();
     radioNueva = new JRadioButton();
     radioRegistrada = new JRadioButton();
     etiquetaIdentificar = new JLabel();

     setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
     setTitle("Registro de Nota de Venta Nula");
     getContentPane().setLayout(new AbsoluteLayout());

     panelPrincipal.setLayout(new AbsoluteLayout());

     etiquetaNumero.setText("N°Nota de Venta");
     panelPrincipal.add(etiquetaNumero, new AbsoluteConstraints(45, 117, -1, -1));

     campoNota.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
     campoNota.addActionListener(this);
     panelPrincipal.add(campoNota, new AbsoluteConstraints(144, 117, 90, -1));

     botonRegistrar.setText("Registrar");
     botonRegistrar.addActionListener(this);
     // This starting position never shows, because the constructor calls ajustarPanel right after
     // initComponents.
     panelPrincipal.add(botonRegistrar, new AbsoluteConstraints(153, 288, -1, -1));

     panelDetalle.setLayout(new AbsoluteLayout());

     etiquetaSucursal.setText("Sucursal");
     panelDetalle.add(etiquetaSucursal, new AbsoluteConstraints(36, 63, -1, -1));

     campoSucursal.setEditable(false);
     panelDetalle.add(campoSucursal, new AbsoluteConstraints(135, 63, 162, -1));

     botonSucursal.setText("...");
     botonSucursal.addActionListener(this);
     panelDetalle.add(botonSucursal, new AbsoluteConstraints(297, 63, -1, -1));

     botonFecha.setText("...");
     botonFecha.addActionListener(this);
     panelDetalle.add(botonFecha, new AbsoluteConstraints(225, 36, -1, -1));

     campoFecha.setEditable(false);
     campoFecha.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
     panelDetalle.add(campoFecha, new AbsoluteConstraints(135, 36, 90, -1));

     etiquetaFecha.setText("Fecha Emisión");
     panelDetalle.add(etiquetaFecha, new AbsoluteConstraints(36, 36, -1, -1));

     etiquetaMasDatos.setForeground(new java.awt.Color(0, 0, 255));
     etiquetaMasDatos.setText("3.- INDIQUE MÁS DATOS");
     panelDetalle.add(etiquetaMasDatos, new AbsoluteConstraints(9, 0, -1, -1));

     panelPrincipal.add(panelDetalle, new AbsoluteConstraints(9, 162, 351, 99));

     etiquetaTipo.setForeground(new java.awt.Color(0, 0, 255));
     etiquetaTipo.setText("1.- Es NUEVA o YA REGISTRADA?");
     panelPrincipal.add(etiquetaTipo, new AbsoluteConstraints(18, 18, -1, -1));

     // Both radios share grupoTipo, so selecting one deselects the other and each switch fires an
     // item event on both buttons.
     grupoTipo.add(radioNueva);
     radioNueva.setText("Nueva");
     radioNueva.addItemListener(this);
     panelPrincipal.add(radioNueva, new AbsoluteConstraints(108, 45, -1, -1));

     grupoTipo.add(radioRegistrada);
     // Registered is the default mode, which ajustarPanel reads when the constructor first calls
     // it.
     radioRegistrada.setSelected(true);
     radioRegistrada.setText("Registrada");
     radioRegistrada.addItemListener(this);
     panelPrincipal.add(radioRegistrada, new AbsoluteConstraints(180, 45, -1, -1));

     etiquetaIdentificar.setForeground(new java.awt.Color(0, 0, 255));
     etiquetaIdentificar.setText("2.- IDENTIFÍQUELA:");
     panelPrincipal.add(etiquetaIdentificar, new AbsoluteConstraints(18, 81, -1, -1));

     getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 369, 333));

     pack();
  }

  /**
   * Evento para la captura de la acción sobre los botones o campos de edición
   */
  public void actionPerformed(java.awt.event.ActionEvent evt) {
    // One listener serves the number field and three buttons, so the event source picks the
    // handler; any other source is ignored.
    if (evt.getSource() == campoNota)
      alConfirmarNota(evt);
    else if (evt.getSource() == botonRegistrar)
      onRegistrar(evt);
    else if (evt.getSource() == botonSucursal)
      seleccionarSucursal(evt);
    else if (evt.getSource() == botonFecha)
      seleccionarFecha(evt);
  }

  public void itemStateChanged(java.awt.event.ItemEvent evt) {
    // A switch fires a DESELECTED event for one radio and a SELECTED event for the other; each
    // handler checks that its own radio is selected, so the panel is adjusted only once per
    // switch.
    if (evt.getSource() == radioNueva)
      alSeleccionarNueva(evt);
    else if (evt.getSource() == radioRegistrada)
      alSeleccionarRegistrada(evt);

  }

  private void alConfirmarNota(ActionEvent evt) {
    // In the new mode, Enter opens the date picker, which then focuses Registrar, so a date can be
    // set before submitting. In the registered mode no more data is needed, so it registers at
    // once. The null event is harmless because seleccionarFecha never reads its argument.
    if (radioNueva.isSelected()) this.seleccionarFecha( (ActionEvent) null);
    else this.registrarNotaNula();
  }

  private void seleccionarFecha(ActionEvent evt) {
    VObtFecha dialog = new VObtFecha(this, true, this.fecha);
    // A null result means the picker was dismissed; the previous date and the field text stay as
    // they were.
    if (dialog.get() == null)
      return;
    this.fecha = dialog.get();
    this.campoFecha.setText("" + this.fecha);
    // Focus moves to Registrar so that submitting is the next step.
    this.botonRegistrar.requestFocus();
  }

  //<editor-fold defaultstate="collapsed" desc=" TIPO: NUEVA - REGISTRADA ">
  private void onRegistrar(java.awt.event.ActionEvent evt) {
    this.registrarNotaNula();
  }

  /**
   * Shared submit path for both modes. It returns early on any validation, lookup, permission,
   * confirmation or service failure, leaving the typed number in place; only success reaches the
   * final message and clears the field.
   */
  private void registrarNotaNula() {
    //validar valor ingresado
    if (this.campoNota.getText().length() == 0) {
      UtilI.showError( this, "Ingrese el NÚMERO de la nota de venta.");
      this.campoNota.requestFocus();
      return;
    }
    else if (Validador.esInt(this.campoNota.getText(), 1) == false) {
      UtilI.showError( this, "Ingrese el NÚMERO correcto de la nota de venta.");
      this.campoNota.requestFocus();
      return;
    }
    int idNota = Integer.parseInt(this.campoNota.getText());
    // Both branches use the sales note document type, which also supplies the document name in
    // every message.
    int tipoDoc = DocumentTypes.tipoNotaVenta;

    // New note: nothing is looked up; the date and branch from the detail panel are sent directly,
    // and any service exception is shown without clearing the field.
    if (radioNueva.isSelected()) {
      try {
        AppContext.DataAccess.registerNullInvoice(
            AppContext.Session, idNota, tipoDoc, this.fecha, this.sucursal.id, 0);
      }
      catch (Exception ex) {
        UtilI.showError(this, ex);
        return;
      }
    }
    else {
      try {
        NotaVenta nota = AppContext.DataAccess.getSalesNote(
            AppContext.Session, idNota, tipoDoc);
        // A missing note, or one with estado 1 (reported as already void), is rejected before any
        // permission is checked.
        if (nota == null) {
          UtilI.showError( this, "NO EXISTE " + DocumentTypes.nombreDocumento(tipoDoc) + " N°" + idNota + " registrada.");
          return;
        }
        else if (nota.estado == 1) {
          UtilI.showError( this, "La " + DocumentTypes.nombreDocumento(tipoDoc) + " N° " + idNota + " YA está ANULADA.");
          return;
        }
        else {
          // Denied unless at least one of these holds: permission 810; permission 811 with the
          // note dated today; or permission 800 with the note dated today, its idUsuario equal to
          // the session's idEmpleado as text, and that user accepted by
          // CatalogService.esUsuarioValido. Short-circuit evaluation means the remote user check
          // runs only when the other conditions for 800 pass.
          if (Permiso.ok(810) == false
              && (Permiso.ok(811) == false || nota.date.esHoy() == false)
              && (Permiso.ok(800) == false || nota.date.esHoy() == false
              || !nota.idUsuario.equals("" + AppContext.Session.idEmpleado)
              || AppContext.CatalogService.esUsuarioValido(
              AppContext.Session, nota.idUsuario) == false)) {
            UtilI.showError( this, "No tiene permiso para anular la "
                    + DocumentTypes.nombreDocumento(tipoDoc) + " N° " + idNota);
            return;
          }
        }
        // The client name is fetched only to show in the confirmation text.
        String cliente = AppContext.DataAccess.getClientName(
            AppContext.Session, nota.idCliente);
        // Shows the number, date, total and client so the user can verify the note; declining
        // returns without any change.
        if (UtilI.confirm(this, "Está seguro de ANULAR esta nota de venta?"
                + "\n\nConfirme también que haya seleccionado la nota de venta correcta:"
                + "\n\n" + DocumentTypes.nombreDocumento(tipoDoc) + " N° " + Util.getCifraConPuntos( (long) idNota)
                + "\n" + "Fecha  : " + nota.date
                + "\n" + "Monto  : $ " + Util.getCifraConPuntos(nota.totals.total)
                + "\n" + "Cliente : " + cliente) == false) {
          return;
        }
        // voidNote runs only after confirmation; any exception it throws goes to the catch below,
        // so no success message is shown.
        AppContext.DataAccess.voidNote(
            AppContext.Session, idNota, tipoDoc);
      }
      catch (Exception ex) {
        UtilI.showError(this, ex);
        return;
      }
    }
    UtilI.showMessage( this, "Se ha registrado la " + DocumentTypes.nombreDocumento(tipoDoc) + " N°" + idNota + " como NULA.");

    // Only the number is cleared and refocused for the next entry; the date and branch are kept.
    this.campoNota.setText("");
    this.campoNota.requestFocus();
  }
  //</editor-fold>

  private void seleccionarSucursal(ActionEvent evt) {
    // The dialog is modal, so obtenerSucursal is read after it closes; a null result keeps the
    // current branch.
    SeleccionSucursalDialog dialog = new SeleccionSucursalDialog(this, true);
    if (dialog.obtenerSucursal() == null)
      return;
    this.sucursal = (Sucursal) dialog.obtenerSucursal();
    this.campoSucursal.setText(sucursal.nombre);
  }

  private void alSeleccionarNueva(ItemEvent evt) {
    if (radioNueva.isSelected()) {
      ajustarPanel();
      campoNota.requestFocus();
    }
  }

  private void alSeleccionarRegistrada(ItemEvent evt) {
    if (radioRegistrada.isSelected()) {
      ajustarPanel();
      campoNota.requestFocus();
    }
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton botonFecha;
  private javax.swing.JButton botonRegistrar;
  private javax.swing.JButton botonSucursal;
  private javax.swing.ButtonGroup grupoAuxiliar;
  private javax.swing.ButtonGroup grupoTipo;
  private javax.swing.JLabel etiquetaNumero;
  private javax.swing.JLabel etiquetaFecha;
  private javax.swing.JLabel etiquetaSucursal;
  private javax.swing.JLabel etiquetaTipo;
  private javax.swing.JLabel etiquetaIdentificar;
  private javax.swing.JLabel etiquetaMasDatos;
  private javax.swing.JPanel panelDetalle;
  private javax.swing.JPanel panelPrincipal;
  private javax.swing.JRadioButton radioRegistrada;
  private javax.swing.JRadioButton radioNueva;
  private javax.swing.JTextField campoFecha;
  private javax.swing.JTextField campoNota;
  private javax.swing.JTextField campoSucursal;
// End of variables declaration//GEN-END:variables

}
