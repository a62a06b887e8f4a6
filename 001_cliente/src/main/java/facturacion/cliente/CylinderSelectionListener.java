package facturacion.cliente;

/**
 * Respond to row selection change
 */
class CylinderSelectionListener implements javax.swing.event.ListSelectionListener {

    /**
     * Associated dialog
     */
    final CylinderDialog2 dialog;

    /**
     * Sets dialog
     *
     * @param value Dialog
     */
    CylinderSelectionListener(CylinderDialog2 value) {
	dialog = value;
    }

    /**
     * Updates dialog buttons
     *
     * @param ev Mouse or key press
     */
    @Override
    public void valueChanged(javax.swing.event.ListSelectionEvent ev) {
	if (ev.getValueIsAdjusting()) {
	    return;  // ignore intermediate selection events
	}

	// Runs only after the selection settles, so the button reflects the final row.
	dialog.updateButtons();
    }
}
