/*
 * Forwards list selection changes to the owning dialog's button refresh, ignoring intermediate
 * events while the selection is still adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener5 implements ListSelectionListener
{

	final ListadoClientesDialog owner;

	SelectionChangeListener5(ListadoClientesDialog d)
	{
		super();
		owner = d;
	}

	public void valueChanged(ListSelectionEvent e)
	{

		if(e.getValueIsAdjusting())
			return;

		owner.actualizarBotones();

	}
}
