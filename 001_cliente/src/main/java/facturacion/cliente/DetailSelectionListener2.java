/*
 * Forwards each settled row-selection change in the dialog's detail table to refreshButtons, so
 * the enabled actions track the selected row.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DetailSelectionListener2 implements ListSelectionListener {

   final InventoryDetailCorrectionDialog owner;

   DetailSelectionListener2(InventoryDetailCorrectionDialog pDlg) {
      owner = pDlg;
   }

   public void valueChanged(ListSelectionEvent evt) {
      // Ignores events fired while a selection is still being dragged, so buttons refresh once per
      // final selection.
      if (evt.getValueIsAdjusting()) {
         return;
      }

      /* Actualizar botones */
      owner.refreshButtons();
   }
}
