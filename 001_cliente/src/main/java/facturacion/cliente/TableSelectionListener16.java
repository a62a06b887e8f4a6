/*
 * Passes settled row-selection changes of the details table to the dialog, which loads the
 * selected delivery and then refreshes its buttons.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener16 implements ListSelectionListener {
  final DeliveryDetailsDialog dialog;
  TableSelectionListener16(DeliveryDetailsDialog dialog) {
    this.dialog = dialog;
  }
  public void valueChanged(ListSelectionEvent e) {
    if (e.getValueIsAdjusting()) return;
    dialog.loadSelectedDelivery();
    dialog.refreshButtons();
  }
}
