/*
 * Exports one log-replication remote object on threadPort and binds it as "ReplicacionLogs" in the
 * RMI registry at masterHost. It then moves an optional progress bar forward by one step per
 * registered object.
 */
package reutil2;

import java.rmi.Naming;
import java.util.Vector;

import javax.swing.JProgressBar;

public class CargadorRMI{
    /**
     * Holds each bound object. Its size drives the progress value: after the first registration
     * the bar shows 20+1=21.
     */
    public static Vector registeredObjects=new Vector();
    public static JProgressBar pbar=null;
    
    private static void updateProgress(String nombre){
        if(pbar!=null) pbar.setValue(20+registeredObjects.size());
    }
    public static void startReplication(JProgressBar pbar, String masterHost, int port, int threadPort) throws Exception{
        CargadorRMI.pbar=pbar;
        
        String serverPath="rmi://"+masterHost+"/";
        System.out.println(serverPath);
        
        Replicacion_ replicacion=new Replicacion_(threadPort);
        Naming.rebind(serverPath+"ReplicacionLogs",replicacion);
        registeredObjects.add(replicacion);
        updateProgress("ReplicacionLogs"+threadPort);
        
        
    }
}
