/*
 * Forwards list selection changes to dialog.updateButtons, skipping events still marked as
 * adjusting, so a drag across rows causes one refresh once it settles.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ContactSelectionListener
implements ListSelectionListener {
    final ClientContactSelectDialog dialog;

    ContactSelectionListener(ClientContactSelectDialog clientcontactselectiondialog) {
        dialog = clientcontactselectiondialog;
    }

    public void valueChanged(ListSelectionEvent listselectionevent) {
        if(listselectionevent.getValueIsAdjusting())
            return;
        else
        {
            dialog.updateButtons();
            return;
        }
    }
}
