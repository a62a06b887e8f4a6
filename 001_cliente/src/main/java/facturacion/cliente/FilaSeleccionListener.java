/*
 * Calls InvoiceDialog3's refreshControls after a selection change has finished, ignoring
 * intermediate adjusting events.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FilaSeleccionListener implements ListSelectionListener
 {
  final InvoiceDialog3 owner;

  FilaSeleccionListener(InvoiceDialog3 owner)
   {
    this.owner=owner;
   }

  @Override
public void valueChanged(ListSelectionEvent evt)
   {
    if(evt.getValueIsAdjusting()==true)
     return;

    owner.refreshControls();
   }
 }
