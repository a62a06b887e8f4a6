/*
 * Selection listener that calls refresh on its InvoiceDetailDialog2 once a selection change
 * settles, ignoring events sent while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FifthTableSelectionListener implements ListSelectionListener {
  FifthTableSelectionListener(InvoiceDetailDialog2 owner) {
    this.owner = owner;
  }

  public void valueChanged(ListSelectionEvent e) {
    if(e.getValueIsAdjusting()) return;

    owner.refresh();
  }

  final InvoiceDetailDialog2 owner;
}
