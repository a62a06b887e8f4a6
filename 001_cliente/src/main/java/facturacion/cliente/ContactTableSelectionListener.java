/*
 * Keeps ContactSelectDialog's Accept button in step with the table selection by calling
 * updateButtons once each selection change has settled.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ContactTableSelectionListener implements ListSelectionListener
{
    final ContactSelectDialog dialog ;

    ContactTableSelectionListener(ContactSelectDialog dialog)
    {
        this.dialog = dialog ;
    }
    
    public void valueChanged(ListSelectionEvent e)
    {
        if(e.getValueIsAdjusting()) return ;   // Se ignoran los cambios en proceso
       
        this.dialog.updateButtons() ;       
    }

}
