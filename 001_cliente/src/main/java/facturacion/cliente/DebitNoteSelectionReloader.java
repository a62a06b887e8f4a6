/*
 * Once a selection change has settled, reloads the debit note printer's warehouse table and then
 * refreshes its buttons, so the buttons reflect the freshly loaded rows.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

  class DebitNoteSelectionReloader implements ListSelectionListener
  {
    final DebitNotePrinter4 parent;
    
    DebitNoteSelectionReloader(DebitNotePrinter4 parent)
    {
      this.parent = parent;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
      if (e.getValueIsAdjusting())
        return;
      
      parent.refreshWarehouseTable();
      parent.refreshButtons();
    }
  }
