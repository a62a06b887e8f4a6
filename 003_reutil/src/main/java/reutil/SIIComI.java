/*
 * Declares remote methods for fetching a seed, exchanging seed XML for a token, and querying
 * statuses with that token, each returning a string.
 */
package reutil;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * As a java.rmi.Remote interface every method must declare RemoteException; each also declares
 * CException.
 */
public interface SIIComI extends Remote {

    public String getSeed() throws RemoteException, CException;

    public String getToken(String xmlSemilla) throws RemoteException, CException;

    public String getEstadoEnvio(String rutEmisor, String trackId, String token) throws RemoteException, CException;

    public String getEstadoDte(String rutConsultante, String rutEmisor, String rutReceptor, int tipoDocumento, long folio, Fecha fecha, long montoTotal, String token) throws RemoteException, CException;

    public String getEstadoDteAdv(String rutConsultante, String rutEmisor, String rutReceptor, int tipoDocumento, long folio, Fecha fecha, long montoTotal, String token, String firma) throws RemoteException, CException;

    public String getEstadoCesion(String rutEmisor, long folio, int tipoDocumento, String token) throws RemoteException, CException;

}
