package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// handler de seleccion de nota de credito en tabla de solicitudes de notas de
// credito...
class SelectionRefresher implements ListSelectionListener
{
    final CreditNoteListDialog padre;
    SelectionRefresher(CreditNoteListDialog obj) { padre = obj; }

    // al cambiar de seleccion se muestra detalle en su correspondiente tabla
    @Override
    public void valueChanged(ListSelectionEvent lse)
    {
        // Intermediate events during a drag are skipped, so details are fetched once, after the
        // selection settles.
        if (lse.getValueIsAdjusting()) return;  // ignorar si se esta seleccionando
        padre.loadDetails();
        padre.updateExportState();
    }

}
