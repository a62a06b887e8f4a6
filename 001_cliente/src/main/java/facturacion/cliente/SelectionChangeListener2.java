/*
 * Passes settled table-selection changes to the vehicle dialog's updateButtons and skips the
 * intermediate events fired while a selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener2 implements ListSelectionListener{
    final VehicleSelectDialog dialog;
    SelectionChangeListener2(VehicleSelectDialog dialog){
        this.dialog=dialog;
    }
    @Override
    public void valueChanged(ListSelectionEvent e){
        if(e.getValueIsAdjusting())return;
        dialog.updateButtons();
    }
}
