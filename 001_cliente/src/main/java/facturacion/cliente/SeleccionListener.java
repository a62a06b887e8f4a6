/*
 * Forwards each final row-selection change of the price table to the dialog's button refresh,
 * skipping the intermediate adjusting events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SeleccionListener implements ListSelectionListener {
  final SupplierPriceListDialog dialogo;

  SeleccionListener(SupplierPriceListDialog dialogo) {
    this.dialogo = dialogo;
  }

  public void valueChanged(ListSelectionEvent e) {
    if (e.getValueIsAdjusting()) {
      return;
    }

    dialogo.actualizarEstado();
  }
}
