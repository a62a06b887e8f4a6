/*
 * Relays settled list selection changes to ProductClassificationDialog2.refreshControls; events
 * flagged as still adjusting are ignored, so each finished change causes one refresh.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DocumentListRefresherB implements ListSelectionListener   {
   final ProductClassificationDialog2 owner;
   DocumentListRefresherB(ProductClassificationDialog2 parent)  
                                                    { owner = parent; }
    
   @Override
   public void valueChanged(ListSelectionEvent e)    {
      if(e.getValueIsAdjusting()) return;
      owner.refreshControls();
   }
}
