/*
 * Listens for selection changes and, once the selection is final rather than still adjusting, asks
 * the owning debit note printer to refresh its buttons.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

  class DebitNoteSelectionRefresher implements ListSelectionListener
  {
    final DebitNotePrinter4 parent;
    
    DebitNoteSelectionRefresher(DebitNotePrinter4 parent)
    {
      this.parent = parent;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
      if (e.getValueIsAdjusting())
        return;
      
      parent.refreshButtons();
    }
  }
