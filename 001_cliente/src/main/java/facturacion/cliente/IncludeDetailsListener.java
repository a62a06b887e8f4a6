/*
 * Forwards settled selection changes of the source table to IncludeDetailsDialog.updateButtons,
 * ignoring the intermediate events fired while a selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;

class IncludeDetailsListener
    implements javax.swing.event.ListSelectionListener
{
    final IncludeDetailsDialog dialog;
    IncludeDetailsListener( IncludeDetailsDialog dialog )
    {
        this.dialog = dialog;
    }
    @Override
    public void valueChanged( ListSelectionEvent e )
    {
        if (e.getValueIsAdjusting()) return;
        dialog.updateButtons();
    }
}
