/*
 * Keeps the printer encoding dialog in step with its table selection: once a change settles, it
 * refreshes the notes for the selected row and then the accept button's enabled state.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//Para actualizar los buttons, etc
class PrinterEncodingListener implements ListSelectionListener {

    final PrinterEncodingDialog owner;

    PrinterEncodingListener(PrinterEncodingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
            return;

        //Sucede cuando cambia la lista ...
        owner.showNotes();
        owner.updateButtonState();
    }
}
