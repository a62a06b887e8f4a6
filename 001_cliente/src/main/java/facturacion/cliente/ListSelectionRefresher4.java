/*
 * Selection listener that calls updateButtonState on its ListadoPagos only after a selection
 * change settles, skipping events still marked as adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListSelectionRefresher4
implements ListSelectionListener
{
  final ListadoPagos target;

  ListSelectionRefresher4(ListadoPagos target)
  {
    this.target= target;
  }

  public void valueChanged(ListSelectionEvent selectionEvent)
  {
    if (selectionEvent.getValueIsAdjusting()) {
      return;
    }
    target.updateButtonState();
  }
}
