/*
 * Forwards row-selection changes of the revision dialog's detail table to
 * RevisionesDialog.updateButtons, skipping the intermediate events fired while a selection is
 * still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RevisionSelectionListener implements ListSelectionListener {
   final RevisionesDialog instance;

   RevisionSelectionListener(RevisionesDialog instance) {
       this.instance=instance;
   }

   @Override
   public void valueChanged(ListSelectionEvent e) {
      if(e.getValueIsAdjusting())
          return;
      instance.updateButtons();
   }
}
