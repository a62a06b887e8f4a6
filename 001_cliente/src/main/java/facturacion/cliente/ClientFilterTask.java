/*
 * Carries one search request from the polling thread in ClientSelectDialog onto the Swing event
 * thread, where run hands the stored status filter and text to applySearch.
 */
package facturacion.cliente;

class ClientFilterTask implements Runnable {

    final ClientSelectDialog owner;
    ClientSelectDialog dialog;
    int filterType;
    String searchText;

    public ClientFilterTask(ClientSelectDialog owner, ClientSelectDialog dialog, int filterType, String searchText) {
        this.owner = owner;
        this.dialog = dialog;
        this.filterType = filterType;
        this.searchText = searchText;
    }

    @Override
    public void run() {
        dialog.applySearch(filterType, searchText);
    }
}
