/*
 * Calls refreshState on its DebitNoteDialog3 whenever a selection change settles, skipping events
 * whose value is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to item selection changes.
 */
class SummarySelectionListener 
  implements ListSelectionListener
{
  final DebitNoteDialog3 owner;
  
  SummarySelectionListener(DebitNoteDialog3 dialog)
  {
    owner = dialog;
  }
  
  public void valueChanged(ListSelectionEvent event)
  {
    if(event.getValueIsAdjusting())
      return;
    
    owner.refreshState();
  }
}
