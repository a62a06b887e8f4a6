/*
 * Forwards settled row-selection changes of a SolicitudSelectDialog table to its updateButtons,
 * ignoring the events fired while a selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//Local Classes
class RowSelectionListener11 implements ListSelectionListener
{
	RowSelectionListener11(SolicitudSelectDialog Aux)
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
	private SolicitudSelectDialog Parent;
}
