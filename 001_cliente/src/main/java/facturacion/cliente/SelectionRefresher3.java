/*
 * Refreshes a ValorCaracteristicaDialog's accept button once a list selection settles, ignoring
 * the intermediate events fired while adjusting.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionRefresher3 implements ListSelectionListener
{
    final ValorCaracteristicaDialog list;

    SelectionRefresher3(ValorCaracteristicaDialog list)
    {
        this.list=list;
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting())
            return;

        list.actualizarBotonAceptar();
    }
}
