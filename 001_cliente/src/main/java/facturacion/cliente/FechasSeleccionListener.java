/*
 * Refreshes FechaEntregaDialog's row buttons once a table selection settles, skipping events still
 * flagged as adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FechasSeleccionListener implements ListSelectionListener
 {
  final FechaEntregaDialog dialog;

  FechasSeleccionListener(FechaEntregaDialog dialog)
   {
    this.dialog=dialog;
   }

  @Override
public void valueChanged(ListSelectionEvent evt)
   {
    if(evt.getValueIsAdjusting()==true)
     return;

    dialog.actualizarBotones();
   }
 }
