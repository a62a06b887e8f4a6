package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*
 * Listener de la tabla de totales de Concepto Contable que llama a AccountConceptTotalsDialog.refreshButtons()
 * cada vez que cambia la selección.
 */
class AccountConceptTableListener implements ListSelectionListener {
    final AccountConceptTotalsDialog dialog;

    AccountConceptTableListener(AccountConceptTotalsDialog d) {
        dialog = d;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return; //Ignora los eventos que no hayan finalizado.
        // Runs once per finished selection change, so the button state follows whether any row is
        // selected.
        dialog.refreshButtons();
    }

}
