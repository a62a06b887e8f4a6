/*
 * Refreshes the dialog's button states each time the documents table's selection settles, ignoring
 * the intermediate events fired while a selection is still being dragged.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;

class LibroSelectionListener
  implements javax.swing.event.ListSelectionListener
{
  final LibroVentaDialog dialogo;

  LibroSelectionListener(LibroVentaDialog dialogo)
  {
    this.dialogo = dialogo;
  }

  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting())
    {
      return;
    }
    dialogo.actualizarEstadoBotones();
  }
}
