/*
 * Calls ClientSelectDialog3.updateButtons once each table selection change has settled, so Accept
 * follows whether a row is selected.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ClientTableSelectionListener implements ListSelectionListener
{
    final ClientSelectDialog3 dialog ;

    ClientTableSelectionListener(ClientSelectDialog3 dialog)
    {
        this.dialog = dialog ;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        if(e.getValueIsAdjusting()) return ;   // Se ignoran los cambios en proceso

        this.dialog.updateButtons() ;        
    }
}
