/*
 * Forwards settled selection changes of the guide table to the dialog, which refreshes the detail
 * pane and then the button states, skipping events still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class GuideSelectionListener2 implements ListSelectionListener {
   final DispatchGuideListDialog dialog;

   GuideSelectionListener2(DispatchGuideListDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void valueChanged(ListSelectionEvent event) {
      if (!event.getValueIsAdjusting()) {
         this.dialog.refreshDetail();
         this.dialog.updateButtons();
      }

   }
}
