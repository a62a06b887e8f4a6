package facturacion.app;

import java.rmi.Remote;
import java.rmi.RemoteException;

import reutil.CException;
import reutil.Usuario;

public interface ReportServiceI extends Remote
{
}
