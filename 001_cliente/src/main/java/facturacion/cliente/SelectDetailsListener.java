/*
 * Forwards each settled selection change of the detail table to SelectDetailsDialog.updateButtons,
 * skipping adjusting events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;

class SelectDetailsListener
    implements javax.swing.event.ListSelectionListener
{
    final SelectDetailsDialog dialog;
    SelectDetailsListener( SelectDetailsDialog dialog )
    { this.dialog = dialog; }
    public void valueChanged( ListSelectionEvent e )
    {
        if (e.getValueIsAdjusting()) return;
        dialog.updateButtons();
    }
}
