/*
 * Listens to the notes table's selection and, once a change has settled, has the owning dialog
 * load the chosen note and then refresh its button states.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class NoteRowSelectionListener implements ListSelectionListener {

     final SalesNoteCostDialog owner;

     NoteRowSelectionListener (SalesNoteCostDialog owner) {
          this.owner = owner;
     }

     @Override
     public void valueChanged (ListSelectionEvent evt) {
          if (evt.getValueIsAdjusting () == true)
               return;

          owner.loadSelectedNote ();
          owner.updateButtonStates ();
     }
}
