/*
 * Forwards each settled row selection in the listing dialog's document table to that dialog, which
 * reloads the selected document and refreshes its controls.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DocumentSelectionHandler implements ListSelectionListener {

  final SalesListingDialog dialogo;

  DocumentSelectionHandler(SalesListingDialog d) {
    dialogo = d;
  }

  @Override
  public void valueChanged(ListSelectionEvent evt) {
    // Skips intermediate events fired while a selection is still being dragged.
    if (evt.getValueIsAdjusting()) {
      return;
    }
    dialogo.actualizarDocumentoSeleccionado();
    dialogo.actualizarEstado();
  }

}
