/*
 * Creates a DteService exported on a data port and binds it in the RMI registry at the given
 * address, under SIICom followed by the registry port. It then keeps the service in a static list
 * and advances a shared progress bar.
 */
package reutil2;

import java.rmi.Naming;
import java.util.Vector;

import javax.swing.JProgressBar;

public class RmiRegistrar {
  public static Vector remoteObjects = new Vector();
  public static JProgressBar progressBar;
  static {
    progressBar = null;
  }

  private static void updateProgress(String id) {
    if (progressBar != null) {
      // Progress is 20 plus the number of bound services, so the first bind sets 21 on a bar whose
      // maximum Servidor sets to 27.
      int v = 20+remoteObjects.size();
      progressBar.setValue(v);
    }
  }

  public static void bind(javax.swing.JProgressBar bar, String ip, int rmiPort, int port) throws Exception {
    progressBar = bar;
    String ipRmi = "rmi://" + ip + "/";
    System.out.println(ipRmi);
    String ns = "SIICom"+rmiPort;
    String nd = "SIICom"+port;
    DteService d = new DteService(port);
    System.out.println(ns);
    Naming.rebind(ipRmi + ns, d);
    remoteObjects.add(d);
    updateProgress(nd);
  }
}
