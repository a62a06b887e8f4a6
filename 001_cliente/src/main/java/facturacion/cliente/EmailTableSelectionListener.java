package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Evento de selección de celda en el catálogo de direcciones de correo electrónico, asociadas a sucursales. Actualiza estados de botones del diálogo.
 *
 * @see SalesRequestEmailDialog
 */

class EmailTableSelectionListener implements ListSelectionListener
{
	/**
	 * The dialog whose button states follow this table's selection.
	 */
	final SalesRequestEmailDialog owner;

	/**
	 * Construye una instancia del listener rastreador de selección en el catálogo de direcciones e-mail.
	 * 
	 * @param owner diálogo propietario
	 */
	EmailTableSelectionListener(SalesRequestEmailDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Skips intermediate events while a selection is being dragged, so the buttons update once
		// it settles.
		if(e.getValueIsAdjusting()) return;

		// Actualiza estados de botones de acuerdo a selección:
		owner.updateButtonStates();
	}

}
