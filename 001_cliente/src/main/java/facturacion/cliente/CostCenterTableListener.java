package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*
 * Listener de la tabla de totales de Centro de Costo que llama a CostCenterTotalsDialog2.refreshButtons()
 * cada vez que cambia la selección.
 */
class CostCenterTableListener implements ListSelectionListener {
    final CostCenterTotalsDialog2 dialog;

    CostCenterTableListener(CostCenterTotalsDialog2 d) {
        dialog = d;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return; //Ignora los eventos que no hayan finalizado.
        // Runs once per finished selection change, so the detail button follows whether any row is
        // selected.
        dialog.refreshButtons();
    }

}
