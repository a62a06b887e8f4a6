/*
 * Re-runs the dialog's updateButtons once each table selection change settles, so detail buttons
 * track the selected row.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener14 implements ListSelectionListener {
  final CostCorrectionDialog adaptee;

  TableSelectionListener14(CostCorrectionDialog adaptee) {
    this.adaptee = adaptee;
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    if (e.getValueIsAdjusting()) {
      return;
    }
    adaptee.updateButtons();
  }
}
