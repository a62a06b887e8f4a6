/*
 * Passes each finished selection change in the address table to
 * ShippingAddressDialog.updateButtons. Events that arrive while the selection is still adjusting
 * are ignored, so the buttons refresh once per change.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AddressSelectionListener2 implements ListSelectionListener {
    
    final ShippingAddressDialog dialog;
    
    AddressSelectionListener2(ShippingAddressDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;
        dialog.updateButtons();
    }
}
