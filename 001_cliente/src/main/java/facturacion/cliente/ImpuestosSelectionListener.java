/*
 * Relays row-selection changes of the taxes table to ImpuestosDialog.actualizarBotones once each
 * change settles, skipping events still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ImpuestosSelectionListener implements ListSelectionListener {
  final ImpuestosDialog dialogo;

  ImpuestosSelectionListener(ImpuestosDialog dialogo) {
    this.dialogo = dialogo;
  }

  public void valueChanged(ListSelectionEvent event) {
    if (event.getValueIsAdjusting())
      return;
    dialogo.actualizarBotones();
  }
}
