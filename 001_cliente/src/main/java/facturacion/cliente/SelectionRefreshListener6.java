/*
 * Refreshes the owning dialog's buttons once a guide table selection change settles.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionRefreshListener6
  implements ListSelectionListener
{
  SelectionRefreshListener6(DespatchGuideBookDialog dialog)
  {
    this.owner = dialog;
  }
  
  @Override
  public void valueChanged(ListSelectionEvent evt)
  {
    // Skips events that arrive while the selection is still changing.
    if (evt.getValueIsAdjusting()) {
      return;
    }
    this.owner.refreshButtons();
  }
  
  private final DespatchGuideBookDialog owner;
}
