/*
 * Selection listener for an owner object: once a selection change has settled, it calls
 * owner.refreshState, and it ignores events fired while still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ItemSelectionListener implements ListSelectionListener
{
  ItemSelectionListener(InvoiceQueryDialog owner)
  {
    this.owner = owner;
  }
  
  
  final InvoiceQueryDialog owner;
  
  
  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting())
      return;
    owner.refreshState();
  }
  
}
