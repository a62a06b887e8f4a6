/*
 * Forwards settled selection changes to DispatchVersusBillingDialog.updateButtonStates and skips
 * events flagged as still adjusting, so the buttons are recomputed once per finished change.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListSelectionRefresher3 implements ListSelectionListener{
        final DispatchVersusBillingDialog owner;
        ListSelectionRefresher3(DispatchVersusBillingDialog owner){
            this.owner = owner;
        }
        @Override
        public void valueChanged(ListSelectionEvent evt){
            if(evt.getValueIsAdjusting() == true) return;
            owner.updateButtonStates();
        }
    }
