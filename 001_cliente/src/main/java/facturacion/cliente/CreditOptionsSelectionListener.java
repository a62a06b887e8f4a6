package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

  // Refreshes the dialog's button states once the table selection settles.
  class CreditOptionsSelectionListener implements ListSelectionListener{
    final CreditOptionsDialog dialog;

    CreditOptionsSelectionListener(CreditOptionsDialog d){
      dialog=d;
  }

    @Override
    public void valueChanged(ListSelectionEvent e){
      // Skips the intermediate events of a selection still in progress, so button states are
      // recomputed once per finished change.
      if (e.getValueIsAdjusting())
        return;
      dialog.updateButtonStates();
  }
}
