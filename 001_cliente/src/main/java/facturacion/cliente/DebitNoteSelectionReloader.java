package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

  class DebitNoteSelectionReloader implements ListSelectionListener
  {
    final DebitNoteDialog4 parent;
    
    DebitNoteSelectionReloader(DebitNoteDialog4 parent)
    {
      this.parent = parent;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
      // Once the selection settles, reloads the warehouse table first and then refreshes the
      // buttons.
      if (e.getValueIsAdjusting())
        return;
      
      parent.refreshWarehouseTable();
      parent.refreshButtons();
    }
  }
