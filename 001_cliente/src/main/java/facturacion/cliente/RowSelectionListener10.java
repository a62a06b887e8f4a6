/*
 * Forwards settled row-selection changes of a ServiceSearchDialog table to its updateButtons,
 * ignoring the events fired while a selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//Local Classes
class RowSelectionListener10 implements ListSelectionListener
{
	RowSelectionListener10(ServiceSearchDialog Aux)
	{
		Parent = Aux;
	}
	
	public void valueChanged(ListSelectionEvent Ev)
	{
		if(Ev.getValueIsAdjusting())
		{
			return ;
		}
		Parent.updateButtons();
	}
	private ServiceSearchDialog Parent;
}
