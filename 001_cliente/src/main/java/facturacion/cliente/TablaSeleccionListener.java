/*
 * Refreshes the picker's Aceptar button after each table selection change, skipping intermediate
 * events while the selection is still adjusting.
 */
package facturacion.cliente;

class TablaSeleccionListener implements javax.swing.event.ListSelectionListener {

    final LibroPicker dialogo;

    TablaSeleccionListener(LibroPicker dialogo1) {
        dialogo = dialogo1;
    }

    public void valueChanged(javax.swing.event.ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        dialogo.actualizarBotones();
    }
}
