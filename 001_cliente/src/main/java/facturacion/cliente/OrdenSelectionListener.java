/*
 * Refreshes OrdenSelectDialog's buttons once a table selection change settles, skipping the
 * intermediate adjusting events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class OrdenSelectionListener
    implements ListSelectionListener{
  final OrdenSelectDialog owner;
  OrdenSelectionListener(
      OrdenSelectDialog padre){
    owner = padre;
  }
  public void valueChanged(ListSelectionEvent evt){
    if (evt.getValueIsAdjusting())
      return ;
    owner.updateButtons();
  }
}
