/*
 * Forwards settled selection changes to a SupplierPaymentDialog, refreshing amounts to pay,
 * selected total and controls in that order; it does nothing while the owner's refreshing flag is
 * set.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to selection changes.
 */
class GuardedSelectionRefresher
  implements ListSelectionListener
{
  final SupplierPaymentDialog owner;
  
  GuardedSelectionRefresher(SupplierPaymentDialog dialog)
  {
    owner = dialog;
  }

  public void valueChanged(ListSelectionEvent event)
  {
    if(event.getValueIsAdjusting())
      return;
    if(owner.refreshing)
      return;
    
    owner.refreshToPay();
    owner.updateSelectedTotal();
    owner.updateControls();
  }
}
