/*
 * Forwards finished selection changes in FeriadoDialog's table to its updateButtons, skipping the
 * intermediate events sent while a selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class HolidaySelectionListener implements ListSelectionListener {
    final FeriadoDialog owner;
    HolidaySelectionListener(FeriadoDialog owner){
        this.owner=owner;
    }
    public void valueChanged(ListSelectionEvent event) {
        if(event.getValueIsAdjusting())return;
        owner.updateButtons();
    }
}
