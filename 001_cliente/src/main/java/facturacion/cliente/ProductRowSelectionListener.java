package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Refresca los botones cuando cambia la selección de productos.
 */
class ProductRowSelectionListener implements ListSelectionListener {

    final ProductListDialog dialog;

    ProductRowSelectionListener(ProductListDialog owner) {
        dialog = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Ignora eventos que ocurran mientras se ajusta la selección
        if (e.getValueIsAdjusting()) return;

        dialog.updateButtonState();
    }
}
