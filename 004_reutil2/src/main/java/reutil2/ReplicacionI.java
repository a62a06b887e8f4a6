/*
 * Remote contract through which a replica asks the master for log and image files it lacks.
 */
package reutil2;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import reutil.CException;
import reutil.Usuario;

public interface ReplicacionI extends Remote{

    public Vector getLogs2(Usuario usuario,Vector ver,Vector veri) throws RemoteException,CException;

}
