/*
 * Forwards settled list-selection changes to a ProductListDialog2, calling updateButtons once per
 * finished change and ignoring events while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DetailSelectionListener9 implements ListSelectionListener {

    final ProductListDialog2 owner;

    DetailSelectionListener9(ProductListDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        if (event.getValueIsAdjusting())
            return;

        owner.updateButtons();
    }
}
