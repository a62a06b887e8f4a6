package facturacion.cliente;

/**
 * Listener que atiende la selección de una OT en la tabla
 */
class WorkOrderSelectionListener2 implements javax.swing.event.ListSelectionListener
{
    /**
     * Dialog whose selected order and buttons are refreshed on each settled selection change.
     */
    final facturacion.cliente.WorkOrderListDialog2 dialog;
    
    WorkOrderSelectionListener2(facturacion.cliente.WorkOrderListDialog2 dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void valueChanged(javax.swing.event.ListSelectionEvent e)
    {
        // Skips intermediate events while the selection is still changing, so the order loads
        // once.
        if (e.getValueIsAdjusting())
            return;
        dialog.loadSelectedOrder();
        dialog.refreshButtons();
    }

}
