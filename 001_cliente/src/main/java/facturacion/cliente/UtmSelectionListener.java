package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>Escucha las selecciones UTM</p>
 */
class UtmSelectionListener implements ListSelectionListener {
   /**
    * <p>Capa de presentación</p>
    */
   final UtmValuesDialog presentation;
   /**
    * <p>Constructor</p>
    * @param presentationLayer Capa de presentación
    */
   UtmSelectionListener(final UtmValuesDialog presentationLayer) {
      // The dialog reference is kept so its package-private updateButtonStates can be called.
      this.presentation = presentationLayer;
   }

   /**
    * <p>Captura el evento valueChanged</p>
    * @param event ListSelectionEvent
    */
   @Override
   public void valueChanged(final ListSelectionEvent event) {
      // Events fired while the selection is still adjusting are skipped, so the buttons update
      // once per settled selection.
      if (event.getValueIsAdjusting()) return;
      presentation.updateButtonStates();
   }
}
