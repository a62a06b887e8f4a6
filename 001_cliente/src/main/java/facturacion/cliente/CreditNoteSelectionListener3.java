/*
 * Forwards each completed table selection change to the dialog, loading the selected note and then
 * refreshing buttons; events with adjusting selection are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CreditNoteSelectionListener3 implements ListSelectionListener{
    final CreditNoteListDialog4 owner;

    CreditNoteSelectionListener3(CreditNoteListDialog4 parent){
        owner = parent;
        
    }

    public void valueChanged(ListSelectionEvent e) {
        if(e.getValueIsAdjusting())
            return;
        owner.loadSelectedNote();
        owner.updateButtons();
    }
    
}
