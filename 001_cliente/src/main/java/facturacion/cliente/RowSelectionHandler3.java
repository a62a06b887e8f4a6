package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Utilizado por SelectWorkOrderDialog para detectar cambio de registro seleccionado
 */
class RowSelectionHandler3 implements ListSelectionListener {
    
    /**
     * The dialog whose order details follow the table selection.
     */
    final SelectWorkOrderDialog owner;
    
    RowSelectionHandler3(SelectWorkOrderDialog owner) {
        this.owner = owner;
    }
    
    /**
     * Adjusting events are skipped so a drag loads only the final row, not every row passed over.
     */
    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Ignora eventos intermedios de la seleccion
        if (event.getValueIsAdjusting())
            return;
        
        // Solo se desea obtener el valor cuando se cambia de registro seleccionado
        this.owner.loadSelectedOrder();
        
        this.owner.refresh();
    }
    
}
