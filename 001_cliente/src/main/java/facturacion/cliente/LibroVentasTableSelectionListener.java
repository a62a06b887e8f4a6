/*
 * Recomputes the dialog's buttons through updateButtons once the table selection settles, skipping
 * the events fired while it is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class LibroVentasTableSelectionListener implements ListSelectionListener{
    final LibroVentasDialog dia;

    LibroVentasTableSelectionListener(LibroVentasDialog d){
        dia=d;
    }

    @Override
    public void valueChanged(ListSelectionEvent e){
        if(e.getValueIsAdjusting())
            return;
        dia.updateButtons();
    }
}
