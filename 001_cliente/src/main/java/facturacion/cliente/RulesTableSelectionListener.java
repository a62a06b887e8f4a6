/*
 * Forwards settled selection changes of the rules table to
 * WorkOrderRulesDialog.updateEnabledState, skipping events fired while the selection is still
 * adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RulesTableSelectionListener
  implements ListSelectionListener
{
  final WorkOrderRulesDialog dialog;

  RulesTableSelectionListener(WorkOrderRulesDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void valueChanged(ListSelectionEvent event)
  {
    if (event.getValueIsAdjusting())
      return;
    this.dialog.updateEnabledState();
  }
}
