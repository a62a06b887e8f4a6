/*
 * Runs SolicitudVentaDialog.refreshView once per finished table selection change, skipping the
 * events sent while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener11 implements ListSelectionListener
{
	final SolicitudVentaDialog dialog;
	
	TableSelectionListener11 (SolicitudVentaDialog dialog)
	{
		this.dialog = dialog;
	}

	public void valueChanged (ListSelectionEvent e) 
	{
		if (e.getValueIsAdjusting()) {
			return;
		}
		
		dialog.refreshView();
	}
}
