/*
 * Calls refreshButtons on its DispatchNoteDialog once each selection change settles; events that
 * are still adjusting are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to changes in item selection.
 */
class TableSelectionRefresher
  implements ListSelectionListener
{
  final DispatchNoteDialog owner; 
  
  TableSelectionRefresher(DispatchNoteDialog dialog)
  {
    owner = dialog;
  }
  
  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting())
        return;

    owner.refreshButtons();
  }
}
