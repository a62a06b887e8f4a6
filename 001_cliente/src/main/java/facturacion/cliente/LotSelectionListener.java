/*
 * Refreshes the lot assignment dialog's buttons once a lots-table selection settles, so the
 * delete, change-quantity and reassign buttons follow whether a lot row is selected.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class LotSelectionListener implements ListSelectionListener
{
    final LotAssignmentDialog dialog;

    LotSelectionListener(LotAssignmentDialog _dialog)
    {
        dialog = _dialog;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Se ignoran los eventos intermedios de la selección
        if ( e.getValueIsAdjusting() ) return;
        dialog.updateButtonStates();
    }
}
