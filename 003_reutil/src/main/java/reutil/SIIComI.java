package reutil;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SIIComI extends Remote {

    public String getXMLSemilla() throws RemoteException, CException;

    public String getXMLToken(String xmlSemilla) throws RemoteException, CException;

    public String getConsultaEstadoEnvio(String rutEmisor, String dvEmisor, String trackId) throws RemoteException, CException;

    public String getConsultaEstadoDTE(String rutEmisor, String dvEmisor, String rutConsultante, int tipoDocumento, long folio, Fecha fecha, long montoTotal, String codigoVerificacion) throws RemoteException, CException;

}
