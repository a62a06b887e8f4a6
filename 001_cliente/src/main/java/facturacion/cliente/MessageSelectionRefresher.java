/*
 * Selection listener that MessageListDialog attaches to its message table's selection model; it
 * calls the dialog's refreshButtons so that Eliminar follows the selected rows.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MessageSelectionRefresher
implements ListSelectionListener
{
  final MessageListDialog dialog;
  MessageSelectionRefresher(MessageListDialog dialog)
  {
    this.dialog= dialog;
  }

  public void valueChanged(ListSelectionEvent selectionEvent)
  {
    //  ignore intermediate events while the selection is still adjusting
    if (selectionEvent.getValueIsAdjusting())
      return;
    dialog.refreshButtons();
  }
}
