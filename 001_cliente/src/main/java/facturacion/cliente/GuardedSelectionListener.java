/*
 * Forwards settled selection changes to a PaymentDialog, refreshing its debt table, selected total
 * and button states in that order; it does nothing while the owner's updatingSelection flag is
 * set.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to selection changes.
 */
class GuardedSelectionListener
  implements ListSelectionListener
{
  final PaymentDialog owner;

  GuardedSelectionListener(PaymentDialog dialog)
  {
    owner = dialog;
  }
  
  public void valueChanged(ListSelectionEvent event)
  {
    if(event.getValueIsAdjusting())
      return;
    if(owner.updatingSelection)
      return;
    
    owner.refreshDebtTable();
    owner.updateSelectedTotal();
    owner.updateButtonStates();
  }
  
}
