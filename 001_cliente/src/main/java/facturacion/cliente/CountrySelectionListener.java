/*
 * Refreshes CountryDialog2's buttons once a table selection change settles, ignoring events fired
 * while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CountrySelectionListener implements ListSelectionListener {

  final CountryDialog2 dialog;

  CountrySelectionListener(CountryDialog2 dialog) {
    this.dialog = dialog;
  }

  public void valueChanged(ListSelectionEvent e) {
    if(e.getValueIsAdjusting()) {
      return;
    }
    dialog.updateButtons();
  }

}
