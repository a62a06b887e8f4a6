package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Evento de selección de celda en la tabla del diálogo propietario. Actualiza estados de sus botones.
 *
 * @see BarcodePrintDialog
 *
 */

class BarcodePrintSelectionListener implements ListSelectionListener
{
	/**
	 * The dialog whose buttons follow its table's selection.
	 */
	final BarcodePrintDialog owner;

	/**
	 * Construye una instancia del evento de selección de celda.
	 *
	 * @param owner diálogo propietario del listener.
	 */
	BarcodePrintSelectionListener(BarcodePrintDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Ignores intermediate drag events and refreshes the buttons only for the settled
		// selection.
		if(e.getValueIsAdjusting()) return;
		owner.refreshButtons();
	}

}
