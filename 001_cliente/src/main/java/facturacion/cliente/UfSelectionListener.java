package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>Escuchador de la selección UF.</p>
 */
class UfSelectionListener implements ListSelectionListener {
   /**
    *<p>Capa de presentación</p>
    */
   final UfValuesDialog presentation;

   /**
    * <p>Constructor</p>
    * @param presentation Capa de presentación
    */
   UfSelectionListener(final UfValuesDialog presentation) {
      // The listener keeps a reference to the dialog so it can call its package-private
      // updateButtonStates.
      this.presentation = presentation;
   }

   /**
    * <p>Actualiza los estados de los botones</p>
    * @param event ListSelectionEvent
    */
   @Override
   public void valueChanged(final ListSelectionEvent event) {
      // Intermediate events during a drag selection are ignored, so the buttons are refreshed once
      // the selection settles.
      if (event.getValueIsAdjusting()) return;
      presentation.updateButtonStates();
   }
}
