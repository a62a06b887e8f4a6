package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

  class DebitNoteSelectionRefresher implements ListSelectionListener
  {
    final DebitNoteDialog4 parent;
    
    DebitNoteSelectionRefresher(DebitNoteDialog4 parent)
    {
      this.parent = parent;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
      // Skips events fired mid-adjustment and refreshes the buttons only once the selection
      // settles.
      if (e.getValueIsAdjusting())
        return;
      
      parent.refreshButtons();
    }
  }
