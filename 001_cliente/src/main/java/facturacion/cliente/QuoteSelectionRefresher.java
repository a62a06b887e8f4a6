/*
 * Once a selection change has settled, asks the owning quote dialog to update its buttons for the
 * new selection.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class QuoteSelectionRefresher implements ListSelectionListener
{
  final QuoteDialog parent;
  
  QuoteSelectionRefresher(QuoteDialog parent)
  {
    this.parent = parent;
  }
  
  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting())
      return;
    
    parent.updateButtons();
  }
}
