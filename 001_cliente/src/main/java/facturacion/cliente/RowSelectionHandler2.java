package facturacion.cliente;

/**
 * Refreshes the dialog's buttons once a selection change settles, since editing and deleting a
 * range depend on the selected row.
 */
class RowSelectionHandler2 implements javax.swing.event.ListSelectionListener {
    final PriceFactorDialog dialog;
    RowSelectionHandler2(PriceFactorDialog dialog) {
        this.dialog = dialog;
    }
    /** Al cambiar la seleccion de la tabla, actualizar la botonera. */
    @Override
    public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
        // si la seleccion aun se esta ajustando, volver (para no procesar en dos ocasiones)
        if(evt.getValueIsAdjusting()) return;
        
        // actualizar botonera
        dialog.updateButtons();
    }
}
