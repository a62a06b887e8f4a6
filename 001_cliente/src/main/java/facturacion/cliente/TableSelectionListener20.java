/*
 * Relays finished selection changes of the notes table to the dialog, which reloads the note
 * details and refreshes the export button; adjusting events are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener20 implements ListSelectionListener {

    final SalesDispatchListDialog dialog;

    TableSelectionListener20(
        SalesDispatchListDialog dialog1) {
        dialog = dialog1;
    }

    public void valueChanged(ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        dialog.loadSelectedNote();
        dialog.updateExportEnabled();
    }
}
