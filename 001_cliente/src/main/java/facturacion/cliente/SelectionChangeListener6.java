package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// notificador de cambio de seleccion a tabla
class SelectionChangeListener6 implements ListSelectionListener {
  /**
   * Forwards table selection changes to the dialog so its buttons follow the selection.
   */
  final BoletaBookDialog dialog;

  SelectionChangeListener6(BoletaBookDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * Acts only once the selection stops adjusting, so a drag refreshes the buttons once.
   */
  @Override
  public void valueChanged(ListSelectionEvent event) {
    // ignorar excepto cuando termina el ajuste
    if (event.getValueIsAdjusting())
      return;

    // notificar a dialogo de cambios de seleccion a la tabla
    dialog.updateButtons();
  }
}
