package reutil3;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import reutil.ZIP;
import reutil.fs;
import reutil.g;

/**
 * objeto remoto (RMI) que intercambia los productos con el servicio web.
 */
public class RemoteProductos extends UnicastRemoteObject implements fs {
	/**
	 * constructor.
	 * 
	 * @throws RemoteException error de comunicación.
	 */
	public RemoteProductos(int port) throws RemoteException {
		super(port);
	}

	// métodos remotos de fs: consulta si el servicio web pidió productos
	public String a() throws RemoteException, g {
		if (ComExt.webQuiereProductos == true) {
			ComExt.webQuiereProductos = false;
			return "p";
		}
		return null;
	}
	
	// recibe los productos comprimidos
	public void a(byte[] zip) throws RemoteException, g {
		try {
			ComExt.productos = ZIP.b(zip);
			ComExt.tActProductos = System.currentTimeMillis();
		} catch(Exception ex) {
			throw g.a(ex);
		}
	}
}
