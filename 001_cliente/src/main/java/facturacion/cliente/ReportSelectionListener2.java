/*
 * Refreshes the buttons of its ContactosClientesDialog through actualizarEstado once a selection
 * change on the contacts table settles; intermediate adjusting events are ignored.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to the selection changes in the main table.
 */
class ReportSelectionListener2
  implements ListSelectionListener
{
  final ContactosClientesDialog dialog;

  ReportSelectionListener2(ContactosClientesDialog ventana)
  {
    dialog = ventana;
  }
  
  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting())
        return;
    
    dialog.actualizarEstado();
  }
}
