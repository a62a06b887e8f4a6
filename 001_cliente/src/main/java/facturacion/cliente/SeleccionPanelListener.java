/*
 * Forwards settled selection changes to the PanelRendicion it was built with, skipping events sent
 * while the selection is still adjusting, so actualizarSeleccion runs once per change.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SeleccionPanelListener
 implements ListSelectionListener {

  final PanelRendicion panel;

  SeleccionPanelListener(PanelRendicion panel) {
    this.panel = panel;
  }

  // ListSelectionListener Methods

  @Override
  public void valueChanged(ListSelectionEvent lse) {
    if (lse.getValueIsAdjusting())
      return;

    panel.actualizarSeleccion();
  }
}
