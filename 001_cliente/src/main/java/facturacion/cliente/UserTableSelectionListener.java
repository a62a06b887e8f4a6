package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Evento de selección de celda en el catálogo de usuarios. Actualiza estados de botones del diálogo.
 *
 * @see SalesRequestEmailDialog
 */

class UserTableSelectionListener implements ListSelectionListener
{
	/**
	 * The dialog whose button states follow the user table's selection.
	 */
	final SalesRequestEmailDialog owner;

	/**
	 * Construye una instancia del listener rastreador de selección en el catálogo de usuarios.
	 * 
	 * @param owner diálogo propietario
	 */
	UserTableSelectionListener(SalesRequestEmailDialog owner)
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
