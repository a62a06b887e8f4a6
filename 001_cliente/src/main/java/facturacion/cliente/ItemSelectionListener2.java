/*
 * Keeps a GuideDialog2 in step with a list selection. Adjusting events are skipped; once the
 * selection settles, the stock details are refreshed, then the controls.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ItemSelectionListener2 implements ListSelectionListener {
    /** Creates a new instance of ItemSelectionListener2 */
    ItemSelectionListener2(GuideDialog2 parent) {
        this.parent = parent;
    }

    public void valueChanged(ListSelectionEvent p1) {
        if (p1.getValueIsAdjusting()==true) {
            return;
        }

        parent.refreshStockDetails();

        parent.updateControls();
    }

    final GuideDialog2 parent;
}
