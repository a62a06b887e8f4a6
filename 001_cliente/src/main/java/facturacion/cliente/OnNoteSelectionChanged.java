package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// controla el estado de los botones principales basado en la nota de venta seleccionada
class OnNoteSelectionChanged implements ListSelectionListener
{
	final ListadoNotasVenta dialog;

	OnNoteSelectionChanged(ListadoNotasVenta dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void valueChanged(ListSelectionEvent evt)
	{
		// Ignores intermediate events while a selection is dragged, so buttons update once.
		if(evt.getValueIsAdjusting())
			return;

		dialog.updateButtons();
	}
}
