/*
 * Passes each finished selection change to ClientDialog's refreshControls and drops events that
 * are still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TablaSeleccionListenerA implements ListSelectionListener
 {
  final ClientDialog owner;

  TablaSeleccionListenerA(ClientDialog owner)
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
