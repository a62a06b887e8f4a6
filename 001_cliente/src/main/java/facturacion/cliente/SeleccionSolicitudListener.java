/*
 * Does the same for the requests table: each settled selection change makes the dialog recompute
 * its totals from the selected rows and refresh its buttons, while adjusting events are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SeleccionSolicitudListener
 implements ListSelectionListener {

  final CuadreRendiciones dialogo;

  SeleccionSolicitudListener(CuadreRendiciones dialogo) {
    this.dialogo = dialogo;
  }

  // ListSelectionListener Methods

  @Override
  public void valueChanged(ListSelectionEvent lse) {
    if (lse.getValueIsAdjusting())
      return;

    dialogo.calcularTotales();
    dialogo.actualizarBotones();
  }
}
