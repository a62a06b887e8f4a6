/*
 * Watches the notes table selection and, once a change stops adjusting, loads the chosen note's
 * details into the dialog and then refreshes its buttons.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// carga los detalles de la nota de venta seleccionada
class OnNoteSelectionLoadDetails implements ListSelectionListener
{
	final ListadoNotasVenta dialog;

	OnNoteSelectionLoadDetails(ListadoNotasVenta dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void valueChanged(ListSelectionEvent evt)
	{
		if(evt.getValueIsAdjusting())
			return;

		dialog.loadSelectedNote();
		dialog.updateButtons();
	}
}
