/*
 * Keeps the company dialog's buttons in step with its table selection, refreshing only once a
 * selection change has settled rather than on each adjusting event.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CompanySelectionHandler implements ListSelectionListener
{
    final CompanySelectDialog dialog;

    CompanySelectionHandler(CompanySelectDialog dialog)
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
