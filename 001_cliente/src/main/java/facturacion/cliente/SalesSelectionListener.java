/*
 * Keeps the sales dialog's export button in step with the sales table: once each selection change
 * settles, it asks the dialog to re-check whether a report exists.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SalesSelectionListener implements ListSelectionListener
   {
   final SalesByDayDialog dialog;


   SalesSelectionListener(SalesByDayDialog dialog)
      {
      this.dialog = dialog;
      }
   
   
   public void valueChanged(ListSelectionEvent e)
      {
      // Wait until the selection has settled
      if (e.getValueIsAdjusting())
         return;
      
      // Update the export button
      dialog.updateExportButton();
      }
   }
