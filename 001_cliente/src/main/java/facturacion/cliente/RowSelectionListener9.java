/*
 * Forwards settled row-selection changes of a PeriodSearchDialog table to its updateButtons,
 * ignoring the events fired while a selection is still being adjusted.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//Local Classes
class RowSelectionListener9 implements ListSelectionListener
{
	RowSelectionListener9(PeriodSearchDialog Aux)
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
	private PeriodSearchDialog Parent;
}
