/*
 * Forwards table selection changes to the picker once the selection settles, refreshing its
 * buttons and reloading the selected row's image.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionHandler implements ListSelectionListener
{
 final ProductPickerDialog dialog;

 SelectionHandler(ProductPickerDialog dialog)
 {
  this.dialog = dialog;
 }

 public void valueChanged(ListSelectionEvent event)
 {
  if (event.getValueIsAdjusting())
   return;
  dialog.refreshButtons();
  dialog.loadSelectedImage();
 }
}
