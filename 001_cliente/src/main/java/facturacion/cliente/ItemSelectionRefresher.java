/*
 * Listens to a list selection for DispatchVersusBillingDialog and, once the selection stops
 * adjusting, asks the dialog to recompute its button states, ignoring intermediate events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ItemSelectionRefresher implements ListSelectionListener{
        final DispatchVersusBillingDialog owner;
        ItemSelectionRefresher(DispatchVersusBillingDialog owner){
            this.owner = owner;
        }
        @Override
        public void valueChanged(ListSelectionEvent evt){
            if(evt.getValueIsAdjusting()== true) return;
            owner.updateButtonStates();
        }
    }
