package facturacion.cliente;

/**
 * Captures cost center selection
 */
class CostCenterSelectionListener implements javax.swing.event.ListSelectionListener {

    /**
     * Associated dialog
     */
    final CostCenterDialog2 dialog;

    /**
     * Sets dialog
     *
     * @param value Dialog
     */
    CostCenterSelectionListener(CostCenterDialog2 value) {
	dialog = value;
    }

    /**
     * Updates buttons
     *
     * @param ev Internal table selection
     */
    @Override
    public void valueChanged(javax.swing.event.ListSelectionEvent ev) {
	if (ev.getValueIsAdjusting()) {
	    return;  // ignore intermediate selection events
	}

	// Runs once the selection has settled, so the accept button matches the final row.
	dialog.updateButtons();
    }
}
