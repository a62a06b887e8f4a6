package reutil3;

import java.rmi.Naming;
import java.util.Vector;

import javax.swing.JProgressBar;

/** publicación de objeto de datos vía rmi. */
public class RmiPublisher {
	/** objetos remotos publicados */
	public static Vector clients = new Vector();
	public static JProgressBar progressBar = null;
	
	private static void updateProgress(String idDbfile) {
		if (progressBar != null)
			progressBar.setValue(20 + clients.size());
	}
	
	/**
	 * publica objeto de datos. 
	 * 
	 * @param hostPort ej: 192.168.1.3:9996
	 * @param rmiPort puerto del rmiregistry
	 * @param dataPort puerto de intercambio de datos
	 * @throws Exception si no se pudo publicar.
	 */
	public static void publish(JProgressBar progressBar, String hostPort, int rmiPort, int dataPort) throws Exception {
		RmiPublisher.progressBar = progressBar;
		String urlPrefix = "rmi://" + hostPort + "/";
		
		System.out.println(urlPrefix + "webCom");
		RemoteProductos stub = new RemoteProductos(dataPort);
		System.out.println("webCom" + rmiPort);
		Naming.rebind(urlPrefix + "webCom", stub);
		
		clients.add(stub);
		updateProgress("webCom" + dataPort);
	}
}
