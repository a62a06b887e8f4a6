/*
 * Selection listener for a FactoringDialog. Once a selection change settles it calls
 * llenarTablaAsignacion and then actualizarEstado. Events sent while the selection is still
 * adjusting are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FirstTableSelectionRefreshListener implements ListSelectionListener 
{
  FirstTableSelectionRefreshListener(FactoringDialog owner) {
    this.owner = owner;
  }

  public void valueChanged(ListSelectionEvent event)   {
    if (event.getValueIsAdjusting())
      return;

    this.owner.llenarTablaAsignacion();
    this.owner.actualizarEstado();
  }

  final FactoringDialog owner;
}
