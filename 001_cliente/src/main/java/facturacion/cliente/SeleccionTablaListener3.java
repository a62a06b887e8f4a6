/*
 * Keeps the report dialog's controls in step with the details table selection, refreshing them
 * only once each selection change settles.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SeleccionTablaListener3 implements ListSelectionListener
{

    SeleccionTablaListener3(DetalleVentasDialog p)
    {
        informe = p;
    }

    @Override
    public void valueChanged(ListSelectionEvent evt)
    {
        if(evt.getValueIsAdjusting()) return;
		informe.actualizarEstado();
    }

    final DetalleVentasDialog informe;
}
