/*
 * Forwards each finished table selection change to the dialog's refreshButtons, skipping
 * intermediate adjusting events.
 */
package facturacion.cliente;

class TableSelectionListener implements javax.swing.event.ListSelectionListener {

    TableSelectionListener (CharacteristicDialog dlg) {
        this.dlg = dlg;
    }

    final CharacteristicDialog dlg;

    public void valueChanged (javax.swing.event.ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) return;
        dlg.refreshButtons();
    }

}
