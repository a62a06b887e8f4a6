/*
 * Keeps the Alt dialog's Aceptar button in step with the table selection, calling
 * updateButtonState only once a selection change has settled.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AuthorizerPickerAltSelectionListener implements ListSelectionListener {

  final AuthorizerPickerAltDialog owner;

  AuthorizerPickerAltSelectionListener(AuthorizerPickerAltDialog owner) {
    this.owner=owner;
  }

  public void valueChanged(ListSelectionEvent evt) {
    if (evt.getValueIsAdjusting()) return;
    owner.updateButtonState();
  }
}
