/*
 * Refreshes the Quitar button of a StockFromCompaniesDialog once a table selection change is
 * final, ignoring events sent while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class StockSelectionListener implements ListSelectionListener {
  
  final StockFromCompaniesDialog dlg;
  
  StockSelectionListener(StockFromCompaniesDialog dlg) {
    this.dlg = dlg;
  }
  
  public void valueChanged(ListSelectionEvent event) {
    if (event.getValueIsAdjusting()) 
      return;
    
    dlg.updateButtons();
  }
  
}
