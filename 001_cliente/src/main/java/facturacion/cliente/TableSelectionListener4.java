package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Forwards table selection changes to the dialog so the Aceptar button follows the selection.
 */
class TableSelectionListener4
    implements ListSelectionListener
{
  final MarcaSelectionDialog dialog;

  TableSelectionListener4(MarcaSelectionDialog dialog)
  {
    this.dialog = dialog;
  }

	/**
	 * Called whenever the value of the selection changes.
	 * @param e the event that characterizes the change.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		// Skips the intermediate events fired while a selection is being dragged, so buttons
		// update once the selection settles.
		if (e.getValueIsAdjusting()) return;
		dialog.updateButtons();
	}

}
