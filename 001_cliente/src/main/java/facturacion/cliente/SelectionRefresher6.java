/*
 * Listens to the payments table selection and, once a change settles, refreshes the dialog's
 * suggested amount and then its Save button state.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionRefresher6 implements ListSelectionListener
{
  final PaymentTransferDialog dlg;
  
  SelectionRefresher6(PaymentTransferDialog dlg)
  {
    this.dlg = dlg;
  }
  @Override
  public void valueChanged(ListSelectionEvent evt) 
  {
    if( evt.getValueIsAdjusting() )
      return;
    dlg.fillSuggestedAmount();
    dlg.updateSaveEnabled();
  }
}
