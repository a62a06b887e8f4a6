package reutil3;

/**
 * launcher del servidor.
 * 
 * esta clase se ejecuta luego de inicializar el look and feel.
 * 
 */
final class ServidorLauncher implements Runnable {
	@Override
	public void run() {
		new Servidor(null);
	}
}
