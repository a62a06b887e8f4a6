/*
 * Selection listener for IvaNoRecuperableDialog: once a table selection change settles, it
 * refreshes the enabled buttons. Events fired mid-adjustment are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TablaSelectionListener implements ListSelectionListener
{
  TablaSelectionListener(IvaNoRecuperableDialog dialog)
  {
    this.dialog = dialog;
  }
  
  
  final IvaNoRecuperableDialog dialog;
  
  
  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting())
      return;
    dialog.actualizarBotones();
  }
  
}
