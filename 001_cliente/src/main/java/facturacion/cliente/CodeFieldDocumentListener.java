/*
 * All three DocumentListener callbacks ignore the event and call owner.updateControls, so
 * insertions, removals and attribute changes are treated alike; the owner is fixed at
 * construction.
 */
package facturacion.cliente;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Every edit of the product code refreshes the product window's controls.
 */
class CodeFieldDocumentListener implements DocumentListener {
    final ProductDetailDialog owner;

    CodeFieldDocumentListener(ProductDetailDialog owner) {
        this.owner = owner;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        owner.updateControls();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        owner.updateControls();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        owner.updateControls();
    }
}
