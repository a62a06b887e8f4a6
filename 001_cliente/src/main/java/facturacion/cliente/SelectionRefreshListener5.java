package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionRefreshListener5 implements ListSelectionListener {


    final CardPrintDialog pantalla;

    SelectionRefreshListener5(CardPrintDialog pantalla) {
    	
        this.pantalla = pantalla;
        
    }


    public void valueChanged(ListSelectionEvent ev) {

    	// Waits until the selection settles, so each choice reloads the preview and fetches the
    	// document only once.
    	if (ev.getValueIsAdjusting()) {
            return;
        }

    	pantalla.selectCard();

    }


}
