/*
 * Forwards table selection changes to the guide picker so Accept is enabled only with a selected
 * row, skipping events fired while the selection is still adjusting.
 */
package facturacion.cliente;

/**
 * Listener para la seleccion de GuiaList
 */
class GuideSelectionListener implements javax.swing.event.ListSelectionListener {
    final GuidePickerDialog dialog;

    GuideSelectionListener(GuidePickerDialog form) {
        this.dialog = form;
    }

    @Override
    public void valueChanged(javax.swing.event.ListSelectionEvent event) {
        if (event.getValueIsAdjusting()) {
            return;
        }
        this.dialog.updateAcceptState();
    }
}
