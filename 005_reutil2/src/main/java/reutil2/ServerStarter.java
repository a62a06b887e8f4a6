/*
 * Runnable that, when run, constructs a Servidor with a null argument.
 */
package reutil2;

final class ServerStarter implements Runnable {
	@Override
	public void run() {
		new Servidor(null);
	}
}
