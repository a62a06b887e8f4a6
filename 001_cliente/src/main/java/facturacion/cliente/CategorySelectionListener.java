/*
 * Re-evaluates the owning CategorySearchDialog's accept button once a table selection change
 * settles, skipping the intermediate events sent while getValueIsAdjusting is true.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionListener;

class CategorySelectionListener implements ListSelectionListener {

    final CategorySearchDialog owner;

    CategorySelectionListener(CategorySearchDialog owner) {
        this.owner = owner;
    }

    public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        owner.updateAcceptEnabled();
    }
}
