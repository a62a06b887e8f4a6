/*
 * Refreshes the dialog's button state once a price table selection change settles, skipping the
 * events sent while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionHandler implements ListSelectionListener {

  final SpecialPriceListDialog d;

  TableSelectionHandler (SpecialPriceListDialog dialog) {
    d = dialog;
  }

  public void valueChanged (ListSelectionEvent e) {
    if (e.getValueIsAdjusting())
      return;
    d.updateButtons();
  }
}
