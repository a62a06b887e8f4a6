/*
 * Remote RMI contract for user administration, permissions, authorizer reports, data backups,
 * companies and logos. Every method can fail with RemoteException on transport errors or with
 * CException. Most take the calling session's Usuario first, and calls that act on another user
 * add that user's id as a String. Arguments and results cross the RMI boundary by serialization,
 * so types such as Usuario and Usuario2 must stay serializable and match on both ends.
 */
package reutil;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

public interface UsuarioI extends Remote{
	public Informe getInfSel(Usuario usuario,int tipo)throws RemoteException,CException;
	public Informe getInfAutorizadoresPB(Usuario usuario,int tipo)throws RemoteException,CException;
	public Informe getInfAutorizadoresSC(Usuario usuario,int tipo)throws RemoteException,CException;

	/**
	 * usuario0 identifies the user being changed, separate from the caller passed in usuario.
	 */
	public void setEmailAutEnLinea(Usuario usuario,String usuario0,String email)throws RemoteException,CException;
	public void setClavePreciosBajos(Usuario usuario,String usuario0,String clavePB)throws RemoteException,CException;
	/**
	 * Takes a key and returns an id as a String; the same pattern holds for the SC key below.
	 */
	public String getIdPorClavePreciosBajos(Usuario usuario,String clavePB)throws RemoteException,CException;
	public String getIdPorClaveVentaSinCredito(Usuario usuario,String claveSC)throws RemoteException,CException;
	/**
	 * The key travels as a char array; v lists the companies to include. Both variants share one
	 * signature, so callers choose by method name.
	 */
	public Archivo getRespaldoDatos(Usuario usuario,Vector<Empresa> v,int tipo,char[] clave,boolean bAgregarTransacciones)throws RemoteException,CException;
	public Archivo getRespaldoDatos2(Usuario usuario,Vector<Empresa> v,int tipo,char[] clave,boolean bAgregarTransacciones)throws RemoteException,CException;

	public reutil.Usuario getPorUsuario(reutil.Usuario usuario)throws RemoteException,CException;
	/**
	 * Returns the fuller Usuario2 record for the given id, unlike getPorUsuario, which returns a
	 * Usuario.
	 */
	public reutil.Usuario2 getPorId(reutil.Usuario usuario,String id)throws RemoteException,CException;
	public String getNombrePorId(reutil.Usuario usuario,String id)throws RemoteException,CException;
	public void eliminar(reutil.Usuario usuario,String id)throws RemoteException,CException;
	/**
	 * agregar and modificar take the same seven vectors in the same order; modificar adds only the
	 * id of the user to change, so the argument order must agree on both sides.
	 */
	public void agregar(reutil.Usuario usuario, reutil.Usuario2 u, Vector<Permiso> v, Vector<HoraConexion> v2, Vector<String> v3, Vector<OtraEmpresa> v4,Vector<OtraEmpresa> v5, Vector<IntString> v6, Vector<IntString> v7)throws RemoteException,CException;
	public void modificar(reutil.Usuario usuario, reutil.Usuario2 u, String id, Vector<Permiso> v, Vector<HoraConexion> v2, Vector<String> v3, Vector<OtraEmpresa> v4,Vector<OtraEmpresa> v5, Vector<IntString> v6, Vector<IntString> v7)throws RemoteException,CException;
	public Vector<Permiso> getPermisos(reutil.Usuario usuario)throws RemoteException,CException;
	//permisos de otro usuario
	public Vector<Permiso> getPermisos(reutil.Usuario usuario,String id)throws RemoteException,CException;
	public Vector<HoraConexion> getHorasConexion(reutil.Usuario usuario,String id)throws RemoteException,CException;
	public Vector<String> getPCs(reutil.Usuario usuario)throws RemoteException,CException;
	public Vector<String> getPCsConexion(reutil.Usuario usuario,String id)throws RemoteException,CException;
	public Vector<IntString> getSucursalesPB(reutil.Usuario usuario,String id)throws RemoteException,CException;
	public Vector<IntString> getSucursalesVSC(reutil.Usuario usuario,String id)throws RemoteException,CException;
	public void setOpcionesPermisos(reutil.Usuario usuario,int op,int i)throws RemoteException,CException;
	/**
	 * Both checks return an int code for the caller's session.
	 */
	public int getVerificarEstacion(reutil.Usuario usuario)throws RemoteException,CException;
	public int getVerificarHorario(reutil.Usuario usuario)throws RemoteException,CException;

	//métodos generales
	public void modificarContraseña(reutil.Usuario usuario,String clave)throws RemoteException,CException;
	//metodos para el manejo de las empresas
	public Vector<Empresa> getEmpresas(String idEmpresa)throws RemoteException,CException;
	/**
	 * These getEmpresas overloads are the only methods here that take no Usuario.
	 */
	public Vector<Empresa> getEmpresas()throws RemoteException,CException;
	public Vector<Archivo> getLogos(Usuario u)throws RemoteException,CException;
	public void setLogos(reutil.Usuario usuario,Vector<Archivo> logos)throws RemoteException,CException;

	/**
	 * Returns the script as an Archivo for the caller.
	 */
	public Archivo getScriptSQL(Usuario usuario)throws RemoteException,CException;
}
