/*
 * Each run builds a new Programa and keeps no reference to it.
 */
package facturacion.cliente;

final class Launcher implements Runnable
{
	public void run()
	{
		new Programa();
	}
}
