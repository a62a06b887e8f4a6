/*
 * Forwards completed row-selection changes in the notes table to the dialog, loading the note
 * before refreshing the buttons; adjusting events are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class NoteSelectionListener implements ListSelectionListener {
	
	final CreditNotePurchaseListDialog dialog;
	
	NoteSelectionListener(CreditNotePurchaseListDialog dialog) { this.dialog = dialog; }

	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) return;
		
		dialog.loadSelectedNote();
		dialog.refreshButtons();
	}
}
