/*
 * Keeps BankSelectDialog's buttons in step with its table selection, updating them once each
 * selection change has settled.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class BankSelectionListener implements ListSelectionListener {
  final BankSelectDialog dialog;

  BankSelectionListener(BankSelectDialog dialog) {
    this.dialog = dialog;
  }

  public void valueChanged(ListSelectionEvent event) {
    if (event.getValueIsAdjusting()) {
      return;
    }

    this.dialog.updateButtons();
  }
}
