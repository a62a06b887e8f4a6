/*
 * Enables or disables the report dialog's buttons once a detail-table selection change is final,
 * ignoring the intermediate events fired while the user is still dragging.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ButtonStateListener implements ListSelectionListener {
   final SaleDetailPurchaseReportDialog dialog;

   ButtonStateListener(SaleDetailPurchaseReportDialog dialog) {
      this.dialog = dialog;
   }
   
   @Override
   public void valueChanged(ListSelectionEvent event) {
      if (event.getValueIsAdjusting())
         return;
      dialog.updateButtons();
   }
}
