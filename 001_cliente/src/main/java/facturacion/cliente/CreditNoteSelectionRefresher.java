/*
 * Waits until a list or table selection settles, then tells the owning credit note dialog to
 * refresh its state for the new selection.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CreditNoteSelectionRefresher implements ListSelectionListener
{
  final CreditNoteDialog4 parent;
  
  CreditNoteSelectionRefresher(CreditNoteDialog4 parent)
  {
    this.parent = parent;
  }
  
  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting())
      return;

    parent.refreshState();
  }
}
