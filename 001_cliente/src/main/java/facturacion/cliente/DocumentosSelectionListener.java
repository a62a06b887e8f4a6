/*
 * Refreshes the dialog's button states once a documents-table selection change has settled.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DocumentosSelectionListener implements ListSelectionListener
{
	final DocumentosChoferDialog dialogo;
	
	DocumentosSelectionListener(DocumentosChoferDialog dialogo)
	{
		this.dialogo=dialogo;
	}
	
	@Override
	public void valueChanged(ListSelectionEvent evt)
	{
		// Skips the intermediate events fired during a drag.
		if(evt.getValueIsAdjusting())return;
		dialogo.refrescarBotones();
	}

}
