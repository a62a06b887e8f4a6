/*
 * Forwards each settled selection change to a ProductSearchDialog, which first refreshes its
 * buttons and then loads the selected image. Selection events that are still adjusting are
 * ignored.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListaSeleccionListener implements ListSelectionListener{
    final ProductSearchDialog dialogo;
    
    ListaSeleccionListener( ProductSearchDialog dialogo ){
        this.dialogo=dialogo;
    }
    @Override
    public void valueChanged( ListSelectionEvent evt ){
        if( evt.getValueIsAdjusting() ){
            return;
        }
        dialogo.updateButtons();
        dialogo.loadSelectedImage();
    }
}
