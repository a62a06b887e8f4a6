/*
 * Forwards settled selection changes from the remittance table to its dialog's updateButtonState,
 * ignoring events while the selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RemittanceSelectionListener implements ListSelectionListener
{
    final RemittanceListDialog dialog;

    RemittanceSelectionListener(RemittanceListDialog dialog)
    { this.dialog = dialog; }

    @Override
    public void valueChanged(ListSelectionEvent event)
    {
        if (event.getValueIsAdjusting())
            return;

        dialog.updateButtonState();
    }

}
