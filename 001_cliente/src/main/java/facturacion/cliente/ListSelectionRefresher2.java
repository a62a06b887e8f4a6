/*
 * Calls actualizarBotones on its RegistroFactura each time a selection change settles, ignoring
 * intermediate adjusting events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to selection changes.
 */
class ListSelectionRefresher2
  implements ListSelectionListener
{
  final RegistroFactura  owner;

  ListSelectionRefresher2(RegistroFactura registro)
  {
    owner = registro;
  }
  
  public void valueChanged(ListSelectionEvent event)
  {
    if(event.getValueIsAdjusting())
      return;
    
    owner.actualizarBotones();
  }
  
}
