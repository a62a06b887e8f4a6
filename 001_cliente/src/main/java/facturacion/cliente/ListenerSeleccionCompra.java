/*
 * Forwards each finished selection change of the dialog's table to
 * SeleccionLibroCompra.actualizarBotones, skipping intermediate events while the user is still
 * dragging the selection.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListenerSeleccionCompra implements ListSelectionListener
{
  final SeleccionLibroCompra dialogo;

  ListenerSeleccionCompra(SeleccionLibroCompra dialogo)
  {
    this.dialogo = dialogo;
  }

  public void valueChanged(ListSelectionEvent lse)
  {
    if (lse.getValueIsAdjusting()) return;

    dialogo.actualizarBotones();
  }
}
