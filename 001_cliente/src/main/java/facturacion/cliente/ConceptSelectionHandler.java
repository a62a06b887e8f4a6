/*
 * Keeps the concept dialog's Aceptar button in step with the table selection by calling its
 * updateButtons.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ConceptSelectionHandler implements ListSelectionListener {
  final ConceptSelectDialog dialog;

  ConceptSelectionHandler(ConceptSelectDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * Events that are still adjusting during a drag are skipped, so updateButtons runs once per
   * settled change.
   */
  public void valueChanged(ListSelectionEvent evt) {
    // Check is last event
    if (evt.getValueIsAdjusting())
      return;
    
    // Update buttons
    dialog.updateButtons();
  }
  
}
