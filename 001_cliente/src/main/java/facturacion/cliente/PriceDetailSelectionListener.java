/*
 * Forwards settled row-selection changes to the price list editor dialog so it can refresh its
 * buttons, ignoring events fired while a selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class PriceDetailSelectionListener implements ListSelectionListener {

    final PriceListEditorDialog detailPanel;

    PriceDetailSelectionListener(PriceListEditorDialog editorDialog){
        super();
        detailPanel = editorDialog;
    }
    public void valueChanged(ListSelectionEvent event) {
        if (event.getValueIsAdjusting())
            return;
        detailPanel.refreshButtons();
    }
}
