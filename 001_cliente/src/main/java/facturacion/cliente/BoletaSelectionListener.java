/*
 * Forwards completed selection changes of the receipts table to BoletaListDialog, skipping events
 * still marked as adjusting, so the detail load and the export check run once per finished
 * selection.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class BoletaSelectionListener
    implements ListSelectionListener
{
    final BoletaListDialog tabla;
    
    BoletaSelectionListener( BoletaListDialog tabla )
    {
        this.tabla = tabla;
        
        return;
    }
    
    @Override
    public void valueChanged( ListSelectionEvent evt )
    {
        if( evt.getValueIsAdjusting()==true )
        {
            return;
        }

        tabla.actualizarDetalle();
        tabla.habilitarExportar();

        return;
    }
    
}
