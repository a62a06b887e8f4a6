/*
 * RMI remote interface with one method that returns a String and may throw RemoteException or
 * CException.
 */
package reutil;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ServidorLectorSerialI extends Remote
{
	public String getPeso() throws RemoteException,CException;
}
