package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Maneja la selección de las Guías de Recepción<code>
 *
 */
class GuiaSelectionListener implements ListSelectionListener {

  final ListadoGuiasRecepcion owner;

  /**
   * Constructor<code>
   *
   * @param owner < Listado de las Guías
   */
  GuiaSelectionListener(ListadoGuiasRecepcion owner) {
    this.owner = owner;
  }

  /**
   * Despachador de eventos.<br>
   * Cambia de guía actual y actualiza botones<code>
   *
   * @param event < El evento
   */
  public void valueChanged(ListSelectionEvent event) {
    // Intermediate events are skipped while the selection is still changing, so each guide is
    // fetched once.
    if (event.getValueIsAdjusting()) {
      return;
    }

    // The guide is loaded before the buttons are refreshed.
    owner.cargarGuia();
    owner.updateButtons();
  }
}
