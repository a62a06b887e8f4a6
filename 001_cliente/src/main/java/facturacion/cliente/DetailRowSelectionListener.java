/*
 * Listens to the detail table's selection and, once a selection change has settled, has the owning
 * dialog recompute which of its buttons are enabled.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DetailRowSelectionListener implements ListSelectionListener {

     final SalesNoteCostDialog owner;

     DetailRowSelectionListener (SalesNoteCostDialog owner) {
          this.owner = owner;
     }

     @Override
     public void valueChanged (ListSelectionEvent evt) {
          if (evt.getValueIsAdjusting () == true)
               return;

          owner.updateButtonStates ();
     }
}
