/*
 * Refreshes the dialog's button states once the printer table's row selection settles, ignoring
 * intermediate events while the selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener  implements ListSelectionListener {
    final PrintProfileDialog dialog;
    RowSelectionListener(PrintProfileDialog dialog) {this.dialog=dialog;}
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if(e.getValueIsAdjusting() )  return ;
        dialog.updateButtons();
    }
}
