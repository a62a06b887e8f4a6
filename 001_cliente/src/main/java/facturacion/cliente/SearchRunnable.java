package facturacion.cliente;

/**
 * Runs a product search on the event thread with the filters captured when the polling thread
 * scheduled it.
 */
class SearchRunnable implements Runnable {
    private final Runnable search;

    SearchRunnable(ProductSearchDialog outerDialog, ProductSearchDialog dialog, int status, boolean inStock, boolean sold, String text) {
        search = () -> dialog.search(status, inStock, sold, text);
    }

    SearchRunnable(ProductPickerDialog outerDialog, ProductPickerDialog dialog, int category, boolean stock, boolean sells, String text) {
        search = () -> dialog.search(category, stock, sells, text);
    }

    @Override
    public void run() {
        search.run();
    }
}
