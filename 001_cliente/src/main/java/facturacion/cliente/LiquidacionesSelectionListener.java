/*
 * On each settled selection change, ignoring adjusting events, loads the chosen settlement's
 * detail into LiquidacionesDialog first and then refreshes its button state.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class LiquidacionesSelectionListener implements ListSelectionListener
{
	final LiquidacionesDialog liquidacionesDialogo;

	LiquidacionesSelectionListener(LiquidacionesDialog dialog)
	{
		liquidacionesDialogo = dialog;
	}

	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		if(event.getValueIsAdjusting())
			return;

		liquidacionesDialogo.cargarDetalle();
		liquidacionesDialogo.actualizarEstado();
	}
}
