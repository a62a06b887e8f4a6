package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Maneja la selección de los detalles de la Guía de Despacho<code>
 *
 */
class DetalleSelectionListener2 implements ListSelectionListener {

  final GuiaDespachoListDialog owner;

  /**
   * Constructor<code>
   *
   * @param owner < Detalles de la Guía
   */
  DetalleSelectionListener2(GuiaDespachoListDialog owner) {
    this.owner = owner;
  }

  /**
   * Despachador de eventos.<br>
   * Actualiza la selección y el botón<code>
   *
   * @param event < El evento
   */
  public void valueChanged(ListSelectionEvent event) {
    // Intermediate events are skipped while the selection is still changing, so the owner reacts
    // once per change.
    if (event.getValueIsAdjusting()) {
      return;
    }

    // The owner is called in this order only after the selection has settled.
    owner.onSeleccionCambiada();
    owner.actualizarHabilitacion();
  }
}
