/*
 * Refreshes LibroGuiasDialog's button states once a table selection change has settled, ignoring
 * events that are still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class LibroGuiasSelectionListener implements ListSelectionListener
{
	final LibroGuiasDialog libroDialogo;

	LibroGuiasSelectionListener(LibroGuiasDialog dialog)
	{
		libroDialogo = dialog;
	}

	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		if(event.getValueIsAdjusting())
			return;
		
		libroDialogo.actualizarEstado();
	}
}
