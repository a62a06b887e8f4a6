package reutil3;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import reutil.CException;
import reutil.WebComI;
import reutil.ZIP;

/**
 * objeto remoto (RMI) que intercambia los productos con el servicio web.
 */
public class RemoteProductos extends UnicastRemoteObject implements WebComI {
	/**
	 * constructor.
	 * 
	 * @throws RemoteException error de comunicación.
	 */
	public RemoteProductos(int port) throws RemoteException {
		super(port);
	}

	// métodos remotos de WebComI: consulta si el servicio web pidió productos
	public String quiereAlgo() throws RemoteException, CException {
		if (ComExt.webQuiereProductos == true) {
			ComExt.webQuiereProductos = false;
			return "p";
		}
		return null;
	}
	
	// recibe los productos comprimidos
	public void responderProductos(byte[] zip) throws RemoteException, CException {
		try {
			ComExt.productos = ZIP.getDescomprimido(zip);
			ComExt.tActProductos = System.currentTimeMillis();
		} catch(Exception ex) {
			throw CException.get(ex);
		}
	}
}
