/*
 * When a table selection settles, rebuilds the preview of CardPrintDialog and then refreshes its
 * page controls.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionRefreshListener5 implements ListSelectionListener {


    final CardPrintDialog pantalla;

    SelectionRefreshListener5(CardPrintDialog pantalla) {
    	
        this.pantalla = pantalla;
        
    }


    public void valueChanged(ListSelectionEvent ev) {

    	if (ev.getValueIsAdjusting()) {
            return;
        }

    	// Must come before updateNavigation, which reads the previewer that selectCard replaces.
    	// The boolean result is not used.
    	pantalla.selectCard();
    	pantalla.updateNavigation();

    }


}
