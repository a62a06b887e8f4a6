/*
 * Relays row-selection changes of the attendance table to AsistenciasDialog.actualizarEstado,
 * skipping events still adjusting, so the buttons refresh once per completed change.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AsistenciasSelectionListener implements ListSelectionListener {
  final AsistenciasDialog dialogo;

  AsistenciasSelectionListener(AsistenciasDialog dialogo) {
    this.dialogo = dialogo;
  }

  public void valueChanged(ListSelectionEvent event) {
    if (event.getValueIsAdjusting())
      return;
    dialogo.actualizarEstado();
  }
}
