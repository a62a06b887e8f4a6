/*
 * Forwards each finished change of ProductCommissionListDialog's table selection to its
 * updateButtonStates, skipping the intermediate events fired while the selection is still
 * adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// un cambio de la selección en tabla debe actualizar botones
class SelectionUpdateListener
    implements ListSelectionListener
  {
    final ProductCommissionListDialog owner; 
    
    SelectionUpdateListener(ProductCommissionListDialog owner)
    {
      this.owner = owner; 
    }
    
    public void valueChanged(ListSelectionEvent event)
    {
      if (event.getValueIsAdjusting())
        return; 
      owner.updateButtonStates(); 
    }
  }
