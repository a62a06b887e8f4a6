/*
 * Forwards settled selection changes to ClientDialog's refreshControls; selection events still in
 * progress are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TablaSeleccionListenerB implements ListSelectionListener
 {
  final ClientDialog owner;

  TablaSeleccionListenerB(ClientDialog owner)
   {
    this.owner=owner;
   }

  public void valueChanged(ListSelectionEvent evt)
   {
    if(evt.getValueIsAdjusting()==true)
     return;

    owner.refreshControls();
   }
 }
