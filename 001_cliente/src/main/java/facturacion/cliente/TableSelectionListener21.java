/*
 * Passes settled selection changes of the payment table to PaymentListDialog2.updateButtonState,
 * skipping events that are still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener21 implements ListSelectionListener{
  final PaymentListDialog2 dialog;

  TableSelectionListener21(PaymentListDialog2 dialog){
    this.dialog = dialog;
  }

  public void valueChanged(ListSelectionEvent listselectionevent) {
    if(listselectionevent.getValueIsAdjusting()){
      return;
    }
    dialog.updateButtonState();
  }
}
