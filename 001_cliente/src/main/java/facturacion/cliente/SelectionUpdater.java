/*
 * Forwards table selection changes to SeleccionRecibidorDialog.updateButtons, skipping events that
 * are still adjusting, so Aceptar's state refreshes once each selection settles.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Escucha cambios en la seleccion de la tabla
 */
class SelectionUpdater implements ListSelectionListener
{
   final SeleccionRecibidorDialog dialog;

   SelectionUpdater(SeleccionRecibidorDialog dialog)
   {
      this.dialog = dialog;
   }

   public void valueChanged(ListSelectionEvent e)
   {
      if (e.getValueIsAdjusting())
         return;
      dialog.updateButtons();
   }
}
