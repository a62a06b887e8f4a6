/*
 * Does the same as the other selection listener: when a detail-table selection change settles, it
 * asks the report dialog to recompute which buttons are enabled.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ButtonStateListener2 implements ListSelectionListener {
   final SaleDetailPurchaseReportDialog dialog;

   ButtonStateListener2(SaleDetailPurchaseReportDialog dialog) {
      this.dialog = dialog;
   }
   
   @Override
   public void valueChanged(ListSelectionEvent event) {
      if (event.getValueIsAdjusting())
         return;
      dialog.updateButtons();
   }
}
