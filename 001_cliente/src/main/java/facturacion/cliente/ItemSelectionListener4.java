/*
 * On each settled selection change, skipping adjusting events, has the logo settings dialog redraw
 * the supplier image first and then update its buttons.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ItemSelectionListener4 implements ListSelectionListener {
  
    final LogoSettingsDialog owner;
    
    ItemSelectionListener4(LogoSettingsDialog owner) {
        this.owner=owner;
    }
    
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
            return;
        owner.refreshSupplierImage();
        owner.updateButtonStates();
    }
}
