/*
 * Refreshes GuideSearchDialog's buttons once a table selection change settles, skipping the
 * intermediate adjusting events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SeleccionGuiaListener2
    implements ListSelectionListener{
  final GuideSearchDialog owner;
  SeleccionGuiaListener2(
      GuideSearchDialog padre){
    owner = padre;
  }
  public void valueChanged(ListSelectionEvent evt){
    if (evt.getValueIsAdjusting())
      return ;
    owner.updateButtons();
  }
}
