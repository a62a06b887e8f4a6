package reutil;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * RMI interface; every call can fail with RemoteException as well as CException.
 */
public interface WebComI extends Remote {

	/**
	 * Preguntar al servidor si hay algo para este cliente (como un archivo con productos)
	 * @throws RemoteException
	 */
	public String quiereAlgo() throws RemoteException, CException;
	
	/**
	 * Recibe un archivo comprimido (p.e. zip), que contiene productos que se cargarán al sistema de este
	 * cliente.
	 * @param bytesZip
	 * @throws RemoteException
	 */
	public void responderProductos(byte[] bytesZip) throws RemoteException, CException;
	
}
