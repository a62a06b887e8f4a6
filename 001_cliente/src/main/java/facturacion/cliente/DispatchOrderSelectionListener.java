/*
 * Forwards settled row selections in the orders table to the dialog, skipping adjusting events, so
 * that it reloads the order details and refreshes the export button.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DispatchOrderSelectionListener implements ListSelectionListener {

        final DispatchOrderListDialog dlg;

        DispatchOrderSelectionListener(DispatchOrderListDialog dialog){
            this.dlg = dialog;
        }

        public void valueChanged(ListSelectionEvent ev){
            if(ev.getValueIsAdjusting()) return;
            dlg.loadSelectedOrder();
            dlg.updateExportButton();
        }

    }
