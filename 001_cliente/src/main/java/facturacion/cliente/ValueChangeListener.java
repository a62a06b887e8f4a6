package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Forwards each finished list-selection change to the owning NoteDetailDialog's
 * updateEnabledState, skipping the intermediate events sent while the selection is still
 * adjusting.
 */
class ValueChangeListener implements ListSelectionListener {
    final NoteDetailDialog owner;
    ValueChangeListener(NoteDetailDialog dialog)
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
