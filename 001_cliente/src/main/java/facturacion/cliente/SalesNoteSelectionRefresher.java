/*
 * Ignores selection events that are still adjusting and then asks the owning sales note dialog to
 * update its buttons.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SalesNoteSelectionRefresher implements ListSelectionListener
{
  final SalesNoteDialog parent;
  
  SalesNoteSelectionRefresher(SalesNoteDialog parent)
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
