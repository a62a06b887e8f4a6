/*
 * Forwards settled selection changes to a CreditNoteDialog3, calling showExistences and then
 * updateControls; events that are still adjusting are skipped, so one gesture triggers one
 * refresh.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to item selection changes.
 */
class DetailSelectionListener
  implements ListSelectionListener
{
  final CreditNoteDialog3 owner; 
  
  DetailSelectionListener(CreditNoteDialog3 dialog)
  {
    owner = dialog;
  }
  
  public void valueChanged(ListSelectionEvent event)
  {
    if(event.getValueIsAdjusting())
      return;
    
    owner.showExistences();
    owner.updateControls();
  }
}
