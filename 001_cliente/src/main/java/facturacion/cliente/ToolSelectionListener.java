package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens for changes in the tool table selection
 * 
 */
class ToolSelectionListener implements ListSelectionListener {

	/** MainDialog reference */
	final ToolSelectDialog toolDialog;

	/** Constructor */
	ToolSelectionListener(ToolSelectDialog mainDialog) {
		// Save reference
		this.toolDialog = mainDialog;
	}

	// Implementacion de metodos de ListSelectionListener
	public void valueChanged(ListSelectionEvent e) {
		// Ignore while the selection is still adjusting
		if (e.getValueIsAdjusting())
			return;

		// Update accept button
		toolDialog.updateButtons();
	}
}
