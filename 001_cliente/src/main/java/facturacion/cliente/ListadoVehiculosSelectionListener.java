/*
 * Re-evaluates the vehicle dialog's Export button once a table selection change settles, ignoring
 * the intermediate events fired while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListadoVehiculosSelectionListener implements ListSelectionListener {

  final ListadoVehiculosDialog listadoVehiculos;

  ListadoVehiculosSelectionListener (ListadoVehiculosDialog listado) {
    this.listadoVehiculos = listado;
  }

  @Override
  public void valueChanged (ListSelectionEvent e) {
    if (e.getValueIsAdjusting()) {
      return;
    }
    listadoVehiculos.habilitarExportar();
  }

}
