package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens for changes in the equipment table selection
 * 
 */
class EquipmentSelectionListener implements ListSelectionListener {

	/** MainDialog reference */
	final EquipmentSelectDialog equipmentDialog;

	/** Constructor */
	EquipmentSelectionListener(EquipmentSelectDialog mainDialog) {
		// Save reference
		this.equipmentDialog = mainDialog;
	}

	// Implementacion de metodos de ListSelectionListener
	public void valueChanged(ListSelectionEvent e) {
		// Ignore while the selection is still adjusting
		if (e.getValueIsAdjusting())
			return;

		// Update accept button
		equipmentDialog.updateButtons();
	}
}
