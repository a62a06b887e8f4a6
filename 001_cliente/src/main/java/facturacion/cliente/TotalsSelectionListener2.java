/*
 * Refreshes the received-documents dialog's button states once a row-selection change has settled,
 * skipping events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TotalsSelectionListener2 implements ListSelectionListener {

    final ReceivedDocsDialog dialog;


    TotalsSelectionListener2(ReceivedDocsDialog dialog) {
        this.dialog = dialog;
    }


    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;
        dialog.updateButtonStates();
    }

}
