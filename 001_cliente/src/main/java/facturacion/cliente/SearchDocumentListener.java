package facturacion.cliente;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Refilters the already loaded rows on every text change, including attribute changes. No new
 * query is made.
 */
class SearchDocumentListener implements DocumentListener {
    final ProfileSelectionDialog owner;

    SearchDocumentListener(ProfileSelectionDialog owner) {
        this.owner = owner;
    }

    // Refilter the table whenever the search text changes
    public void insertUpdate(DocumentEvent event) {
        owner.fillTable();
    }

    public void removeUpdate(DocumentEvent event) {
        owner.fillTable();
    }

    public void changedUpdate(DocumentEvent event) {
        owner.fillTable();
    }

}
