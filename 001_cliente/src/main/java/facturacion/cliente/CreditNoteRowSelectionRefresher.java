/*
 * Listens for selection changes in a list or table and, once the selection has stopped adjusting,
 * asks the owning credit note dialog to refresh its state.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

  class CreditNoteRowSelectionRefresher implements ListSelectionListener
  {
    final CreditNoteDialog4 parent;

    CreditNoteRowSelectionRefresher(CreditNoteDialog4 parent)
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
