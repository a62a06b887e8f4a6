package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Refreshes the card dialog whenever the selection in its card list settles.
 */
class SelectionRefreshListener5 implements ListSelectionListener {
  final CardPrintDialog pantalla;

  SelectionRefreshListener5(CardPrintDialog pantalla) {
    this.pantalla = pantalla;
  }

  public void valueChanged(ListSelectionEvent event) {
    // Ignores intermediate drag events, so the refresh runs once per settled selection.
    if (event.getValueIsAdjusting())
      return;
    pantalla.selectCard();
    pantalla.updateNavigation();
  }
}
