/*
 * Enables or disables WarehouseSelectDialog's accept button whenever its table selection settles,
 * ignoring intermediate adjusting events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class WarehouseSelectionListener implements ListSelectionListener {
  final WarehouseSelectDialog dialog;

  WarehouseSelectionListener(WarehouseSelectDialog dialog) {
    this.dialog = dialog;
  }

  public void valueChanged(ListSelectionEvent event) {
    if (event.getValueIsAdjusting()) {
      return;
    }

    this.dialog.updateButtons();
  }
}
