/*
 * Keeps the accept button of a DocumentSelectionDialog in step with its table selection. It
 * refreshes the button once each selection change settles, not while it is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DocumentSelectionTableListener implements ListSelectionListener
{   final DocumentSelectionDialog dialog;
    
    DocumentSelectionTableListener(DocumentSelectionDialog dialog)
    {   this.dialog=dialog;
    }

    public void valueChanged(ListSelectionEvent event)
    {   if (event.getValueIsAdjusting())
            return;
        dialog.updateAcceptButton();
    }
}
