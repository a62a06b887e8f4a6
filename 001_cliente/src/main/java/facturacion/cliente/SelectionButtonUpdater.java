/*
 * Forwards settled selection changes in PriceAuthDialog's table to updateButtons, skipping events
 * fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionButtonUpdater implements ListSelectionListener   
{
   final PriceAuthDialog owner;
   SelectionButtonUpdater(PriceAuthDialog parent)  { owner = parent; }
    
   @Override
   public void valueChanged(ListSelectionEvent e)    
   {
      if(e.getValueIsAdjusting()) return;
      owner.updateButtons();   
   }
} // END - DE SelectionButtonUpdater CLASE
