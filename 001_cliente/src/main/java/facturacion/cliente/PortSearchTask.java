/*
 * Runnable queued on the event thread by the port dialog's polling loop; it passes the filter kind
 * and text to runSearch.
 */
package facturacion.cliente;

class PortSearchTask implements Runnable {

	final PortSelectDialog owner;
	PortSelectDialog dialog;
	int kind;
	String query;

	public PortSearchTask(PortSelectDialog owner, PortSelectDialog parent, int kind, String query) {
		this.owner = owner;
		this.dialog = parent;
		this.kind = kind;
		this.query = query;
	}

	public void run() {
		dialog.runSearch(kind, query);
	}
}
