/*
 * Refreshes the Quitar button of a PriceListsFromCompaniesDialog once a table selection change is
 * final, ignoring events sent while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class PriceListSelectionListener implements ListSelectionListener {
  
  final PriceListsFromCompaniesDialog dlg;
  
  PriceListSelectionListener(PriceListsFromCompaniesDialog dlg) {
    this.dlg = dlg;
  }
  
  public void valueChanged(ListSelectionEvent event) {
    if (event.getValueIsAdjusting()) 
      return;
    
    dlg.updateButtons();
  }
  
}
