/*
 * Passes settled selection changes of the profile table to
 * ProfileSelectionDialog.updateAcceptButton, skipping the intermediate events Swing sends while a
 * selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionForwarder implements ListSelectionListener {
    final ProfileSelectionDialog owner;

    SelectionForwarder(ProfileSelectionDialog owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent listSelectionEvent) {
      if ( listSelectionEvent.getValueIsAdjusting() )
        return ;
      owner.updateAcceptButton();
    }

}
