/*
 * Registers a dispatch order number as void, together with an issue date and a branch, through
 * CatalogService.insertarOrdenDespachoNula. The branch starts as DocumentTypes.defaultBranch, but
 * the date starts unset, so the user must pick one before registering succeeds. Enter in the
 * number field opens the date picker, which then focuses Registrar; the Registrar button runs the
 * checks and the service call.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Sucursal;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.UtilI;

public class AnularOrdenDespachoDialog
    extends JDialog
    implements ActionListener {

  /**
   * Null until seleccionarFecha receives a date; registrar refuses to submit while it is null, and
   * campoFecha stays empty until then.
   */
  private Fecha fecha;
  private Sucursal sucursal;

  /** Constructor de la ventana */
  public AnularOrdenDespachoDialog(java.awt.Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
    // Unlike the date, the branch gets a default here, so registering needs no branch check.
    this.sucursal = DocumentTypes.defaultBranch;
    campoSucursal.setText(sucursal.nombre);
    this.campoNumero.requestFocus();
    UtilI.showWindow(this);
  }

  /** Inicialización de componetes y su propiedades */
  private void initComponents() {//GEN-BEGIN:initComponents
     panelPrincipal = new JPanel();
     etiquetaNumero = new JLabel();
     campoNumero = new JTextField();
     botonRegistrar = new JButton();
     etiquetaFecha = new JLabel();
     campoFecha = new JTextField();
     botonFecha = new JButton();
     etiquetaSucursal = new JLabel();
     campoSucursal = new JTextField();
     botonSucursal = new JButton();

     setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
     setTitle("Registro de Orden de Despacho Nula");
     getContentPane().setLayout(new AbsoluteLayout());

     panelPrincipal.setLayout(new AbsoluteLayout());

     etiquetaNumero.setText("Número Orden :");
     panelPrincipal.add(etiquetaNumero, new AbsoluteConstraints(18, 27, -1, -1));

     campoNumero.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
     campoNumero.addActionListener(this);
     panelPrincipal.add(campoNumero, new AbsoluteConstraints(126, 27, 90, -1));

     botonRegistrar.setText("Registrar");
     botonRegistrar.addActionListener(this);
     panelPrincipal.add(botonRegistrar, new AbsoluteConstraints(108, 126, -1, -1));

     etiquetaFecha.setText("Fecha Emisión :");
     panelPrincipal.add(etiquetaFecha, new AbsoluteConstraints(18, 54, -1, -1));

     campoFecha.setEditable(false);
     campoFecha.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
     panelPrincipal.add(campoFecha, new AbsoluteConstraints(126, 54, 90, -1));

     botonFecha.setText("...");
     botonFecha.addActionListener(this);
     panelPrincipal.add(botonFecha, new AbsoluteConstraints(216, 54, -1, -1));

     etiquetaSucursal.setText("Sucursal");
     panelPrincipal.add(etiquetaSucursal, new AbsoluteConstraints(18, 81, -1, -1));

     campoSucursal.setEditable(false);
     panelPrincipal.add(campoSucursal, new AbsoluteConstraints(126, 81, 171, -1));

     botonSucursal.setText("...");
     botonSucursal.addActionListener(this);
     panelPrincipal.add(botonSucursal, new AbsoluteConstraints(297, 81, -1, -1));

     getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 360, 162));

     pack();
  }//GEN-END:initComponents

  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
  // Eventos en componentes de la ventana
  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

  /**
   * Evento para la captura de la acción sobre los botones o campos de edición
   */
  public void actionPerformed(java.awt.event.ActionEvent evt) {
    // One listener serves the number field and three buttons, so the handler is chosen by event
    // source.
    if (evt.getSource() == this.campoNumero)
      procesarNumero(evt);
    else if (evt.getSource() == this.botonRegistrar)
      registrar(evt);
    else if (evt.getSource() == this.botonFecha)
      seleccionarFecha(evt);
    else if (evt.getSource() == this.botonSucursal)
      seleccionarSucursal(evt);
  }

  private void procesarNumero(ActionEvent evt) {
    // Enter in the number field always leads to the date picker; the null event is never read by
    // seleccionarFecha.
    this.seleccionarFecha( (ActionEvent) null);
  }

  private void seleccionarFecha(ActionEvent evt) {
    // The current date, which is null on the first call, is handed to the picker; a null result
    // keeps the previous date.
    VObtFecha dialog = new VObtFecha(this, true, this.fecha);
    if (dialog.get() == null)
      return;
    this.fecha = dialog.get();
    this.campoFecha.setText("" + this.fecha);
    this.botonRegistrar.requestFocus();
  }

  private void registrar(ActionEvent evt) {
    UtilI.commitEdits(this);
    // The number is checked before the date, so when both are missing only the number error shows;
    // parseInt below relies on this check.
    if (Validador.esInt(campoNumero.getText(), 1) == false) {
      UtilI.showError( this, "Ingrese un número.");
      return;
    }
    else if (this.fecha == null) {
      UtilI.showError( this, "Ingrese una fecha.");
      return;
    }
    int numero = Integer.parseInt(campoNumero.getText());
    // A service exception is shown and the number stays in the field for correction.
    try {
      AppContext.CatalogService.insertarOrdenDespachoNula(
          AppContext.Session, numero, this.fecha, this.sucursal.id);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    UtilI.showMessage(this, "Se ha registrado la orden de despacho "
            + numero + " como NULA.");
    // After success only the number is cleared; the date and branch carry over to the next entry.
    campoNumero.setText("");
    campoNumero.requestFocus();
  }

  private void seleccionarSucursal(ActionEvent evt) {
    // The dialog is modal, so its result is read after it closes; a null result keeps the current
    // branch.
    SeleccionSucursalDialog dialog = new SeleccionSucursalDialog(this, true);
    if (dialog.obtenerSucursal() == null)
      return;
    this.sucursal = (Sucursal) dialog.obtenerSucursal();
    this.campoSucursal.setText(sucursal.nombre);
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton botonFecha;
  private javax.swing.JButton botonRegistrar;
  private javax.swing.JButton botonSucursal;
  private javax.swing.JLabel etiquetaNumero;
  private javax.swing.JLabel etiquetaFecha;
  private javax.swing.JLabel etiquetaSucursal;
  private javax.swing.JPanel panelPrincipal;
  private javax.swing.JTextField campoFecha;
  private javax.swing.JTextField campoNumero;
  private javax.swing.JTextField campoSucursal;
// End of variables declaration//GEN-END:variables

}
