package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Calls updateEnabledState on the owning NoteDetailDialog once a list selection change is
 * complete, so that the dialog's state follows the final selection only.
 */
class ValueChangeListenerB implements ListSelectionListener {
    final NoteDetailDialog owner;
    ValueChangeListenerB(NoteDetailDialog dialog)
    {
        owner = dialog;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        //Ignore extra messages.
        if (e.getValueIsAdjusting()) return;

        owner.updateEnabledState();
    }
}
