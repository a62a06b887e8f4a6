/*
 * Keeps the lot assignment dialog in step with the detail table: once a selection settles, it
 * refills the lots table for the chosen detail and refreshes the buttons.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DetailSelectionListener5 implements ListSelectionListener
{
    final LotAssignmentDialog dialog;

    DetailSelectionListener5(LotAssignmentDialog _dialog)
    {
        dialog = _dialog;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Se ignoran los eventos intermedios de la selección
        if ( e.getValueIsAdjusting() ) return;
        dialog.fillLotsTable();
        dialog.updateButtonStates();
    }
}
