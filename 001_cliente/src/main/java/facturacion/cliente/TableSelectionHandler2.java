/*
 * Refreshes the employee dialog's buttons once each table selection change settles, ignoring
 * adjusting events, so Accept tracks whether a row is selected.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionHandler2 implements ListSelectionListener
{
    final EmployeeSelectDialog dialog;

    TableSelectionHandler2(EmployeeSelectDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting())
            return;

        dialog.refreshButtons();
    }
}
