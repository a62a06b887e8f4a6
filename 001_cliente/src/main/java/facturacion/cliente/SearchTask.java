package facturacion.cliente;

/**
 * Runs a search of the employee dialog on the event thread.
 */
class SearchTask implements Runnable
{
    EmployeeSelectDialog dialog;
    int kind;
    String query;
    final EmployeeSelectDialog outerDialog;

    public SearchTask(EmployeeSelectDialog outerDialog, EmployeeSelectDialog dialog, int kind, String query)
    {
        this.outerDialog = outerDialog;
        this.dialog = dialog;
        this.kind = kind;
        this.query = query;
    }

    @Override
    public void run()
    {
        // This runs on the event thread with the status and query captured when the polling thread
        // scheduled it.
        dialog.search(kind, query);
    }
}
