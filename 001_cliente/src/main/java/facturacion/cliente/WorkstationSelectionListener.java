/*
 * Re-evaluates WorkstationDialog2's button states once a table selection change settles, skipping
 * events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class WorkstationSelectionListener implements ListSelectionListener {

  final WorkstationDialog2 dialog;

  WorkstationSelectionListener(WorkstationDialog2 dialog) {
    this.dialog = dialog;
  }

  public void valueChanged(ListSelectionEvent e) {
    if(e.getValueIsAdjusting()) {
      return;
    }
    dialog.updateButtons();
  }

}
