/*
 * Serves user administration, company listing, logos and backups to remote clients, exported on
 * the port given to the constructor. preparar, get and ejecutar run SQL on the connection that
 * SCon keeps for ID's company. leer, escribir and verificar wrap one statement in the usual order:
 * take the connection, check the permission, run, release. agregar, modificar and eliminar run the
 * same steps inline, so several statements share one transaction. respaldar dumps each chosen
 * company with H2's SCRIPT TO into a working folder, copies its SQL logs, zips the folder and
 * deletes it.
 */
package facturacion.servidor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import reutil.Archivo;
import reutil.Aut;
import reutil.CException;
import reutil.Empresa;
import reutil.FechaHora;
import reutil.Hora;
import reutil.HoraConexion;
import reutil.Informe;
import reutil.IntString;
import reutil.OtraEmpresa;
import reutil.Permiso;
import reutil.SCon;
import reutil.TransferArchivoGrande;
import reutil.Usuario;
import reutil.Usuario2;
import reutil.UsuarioI;
import reutil.Util;
import reutil.VOpcionesRespaldo;
import reutil.ZIP;

/**
 * "Usuario" publicado por Servidor. Cada método verifica al usuario con Aut (0: sólo sesión; 300:
 * administración de usuarios, opciones y respaldos), lee con tomarConLect/liberarCon y escribe entre
 * iniTrans/finTrans; ante error cancelarOp deshace y libera.
 */
public class Usuario_ extends UnicastRemoteObject implements UsuarioI {

	/**
	 * Same permission id that Servidor.crearEmpresa assigns to ADMIN, so the first administrator
	 * can use every method guarded by it.
	 */
	public static final int PERMISO_ADMIN=300;

	/**
	 * super(puerto) exports this object on that port as soon as it is built; Servidor passes
	 * puertoDatos, the port the Servicio proxies also use.
	 */
	public Usuario_(int puerto) throws RemoteException {
		super(puerto);
	}

	/**
	 * Binds params by position from index 1 with setObject, so preparar(ID,"... WHERE
	 * Nick=?","ADMIN") sets parameter 1 to "ADMIN"; the caller owns the statement and must close
	 * it, as get and respaldar do.
	 */
	static PreparedStatement preparar(Usuario ID, String sql, Object... params) throws SQLException {
		PreparedStatement stm=SCon.getCon(ID).prepareStatement(sql);
		for(int i=0; i<params.length; i++) stm.setObject(i+1,params[i]);
		return stm;
	}

	/**
	 * Returns the affected row count; modificar relies on a 0 to detect a missing user.
	 */
	static int ejecutar(Usuario ID, String sql, Object... params) throws SQLException {
		return SCon.ejecutar(ID,sql,params); // también al log SQL y al caché de la empresa
	}

	/**
	 * Does not take the connection itself: every caller here first holds it through tomarConLect
	 * or iniTrans. The statement is closed even when copying the result set fails.
	 */
	static Informe get(Usuario ID, String sql, Object... params) throws SQLException {
		PreparedStatement stm=preparar(ID,sql,params);
		try {
			Informe inf=new Informe();
			inf.copiar(stm.executeQuery());
			return inf;
		} finally { stm.close(); }
	}

	/**
	 * Aut.verificar runs only after the connection is taken; any failure, a denied permission
	 * included, goes through cancelarOp, which releases the connection before the exception is
	 * rethrown.
	 */
	static Informe leer(Usuario ID, int idPermiso, String sql, Object... params) throws CException {
		try {
			SCon.tomarConLect(ID);
			Aut.verificar(ID,idPermiso);
			Informe inf=get(ID,sql,params);
			SCon.liberarCon(ID);
			return inf;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	/**
	 * One statement in its own transaction; for several statements that must succeed or fail
	 * together, use the inline pattern of agregar.
	 */
	static void escribir(Usuario ID, int idPermiso, String sql, Object... params) throws CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,idPermiso);
			ejecutar(ID,sql,params);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	/**
	 * Checks only the permission, for operations that then work on files rather than the database
	 * (getLogos, setLogos).
	 */
	static void verificar(Usuario ID, int idPermiso) throws CException {
		try {
			SCon.tomarConLect(ID);
			Aut.verificar(ID,idPermiso);
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// ---- login y empresas

	public Usuario getPorUsuario(Usuario ID) throws RemoteException, CException {
		// Fills idEmpleado on the same ID object it received and returns it; an inactive user
		// raises CException inside the try, so the connection is still released.
		try {
			SCon.tomarConLect(ID);
			Aut.verificar(ID,0);
			Informe inf=get(ID,"SELECT IdEmpleado, Inactivo FROM Usuario WHERE Nick=?",ID.nick);
			if(inf.getInt(0,1)!=0) throw new CException("El usuario está inactivo.");
			ID.idEmpleado=inf.getInt(0,0);
			SCon.liberarCon(ID);
			return ID;
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// Empresas que no exigen primera clave, más las que la exigen y coincide.
	public Vector<Empresa> getEmpresas(String primeraClave) throws RemoteException, CException {
		// Builds a temporary Usuario with only idEmpresa for each served company and never calls
		// Aut, so this works before login. An error in any company aborts the whole list.
		Vector<Empresa> resp=new Vector<Empresa>();
		for(String rut: Servidor.ruts) {
			Usuario ID=new Usuario();
			ID.idEmpresa=rut;
			Informe inf;
			try {
				SCon.tomarConLect(ID);
				inf=get(ID,"SELECT Rut, Nombre, PrimeraClave, ExigirPrimeraClave FROM Empresa");
				SCon.liberarCon(ID);
			} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
			for(int i=0; i<inf.size(); i++) {
				// With primeraClave null every row is kept. Otherwise a row with
				// ExigirPrimeraClave=1 is kept only on an exact match: for key "abc",
				// getEmpresas("xyz") skips it, while getEmpresas("abc") and getEmpresas() include
				// it.
				if(primeraClave!=null && inf.getInt(i,3)==1 && !primeraClave.equals(inf.get(i,2))) continue;
				Empresa emp=new Empresa();
				emp.rut=""+inf.get(i,0);
				emp.nombre=""+inf.get(i,1);
				emp.exigirPrimeraClave=inf.getInt(i,3)==1;
				resp.add(emp);
			}
		}
		return resp;
	}

	public Vector<Empresa> getEmpresas() throws RemoteException, CException {
		return getEmpresas(null);
	}

	// ---- usuarios

	public Usuario2 getPorId(Usuario ID, String id) throws RemoteException, CException {
		// Requires administration permission; an unknown nick raises CException, unlike
		// getNombrePorId, which returns null.
		Informe inf=leer(ID,PERMISO_ADMIN,"SELECT Nick, Nombre, IdEmpleado, IdCategoria, IdSubCategoria, Inactivo FROM Usuario WHERE Nick=?",id);
		if(inf.size()==0) throw new CException("No existe el usuario "+id);
		Usuario2 u=new Usuario2();
		u.nick=""+inf.get(0,0);
		u.nombre=""+inf.get(0,1);
		u.idEmpleado=inf.getInt(0,2);
		u.idCategoria=inf.getInt(0,3);
		u.idSubCategoria=inf.getInt(0,4);
		u.inactivo=inf.getInt(0,5);
		return u;
	}

	public String getNombrePorId(Usuario ID, String id) throws RemoteException, CException {
		Informe inf=leer(ID,0,"SELECT Nombre FROM Usuario WHERE Nick=?",id);
		if(inf.size()==0) return null;
		return ""+inf.get(0,0);
	}

	// tipo 0: todos los usuarios; otro: sólo los activos. Columnas Nick, Nombre.
	public Informe getInfSel(Usuario ID, int tipo) throws RemoteException, CException {
		// The bound tipo makes the filter switch: tipo=0 gives "Inactivo=0 OR 0=0", true for every
		// row; tipo=1 gives "Inactivo=0 OR 1=0", so only active users.
		return leer(ID,0,"SELECT Nick, Nombre FROM Usuario WHERE Inactivo=0 OR ?=0 ORDER BY Nombre",tipo);
	}

	// Autorizadores de la sucursal idSucursal: columna Nombre, y "idUsuario" (el nick) como columna extra.
	public Informe getInfAutorizadoresPB(Usuario ID, int idSucursal) throws RemoteException, CException {
		Informe inf=leer(ID,0,"SELECT u.Nombre, u.Nick FROM Usuario u, SucursalPB s WHERE s.IdUsuario=u.Nick AND s.IdSucursal=? AND u.Inactivo=0 ORDER BY u.Nombre",idSucursal);
		inf.pasarAExtra(1,"idUsuario");
		return inf;
	}

	public Informe getInfAutorizadoresSC(Usuario ID, int idSucursal) throws RemoteException, CException {
		// Same shape as getInfAutorizadoresPB, reading SucursalVSC instead of SucursalPB.
		Informe inf=leer(ID,0,"SELECT u.Nombre, u.Nick FROM Usuario u, SucursalVSC s WHERE s.IdUsuario=u.Nick AND s.IdSucursal=? AND u.Inactivo=0 ORDER BY u.Nombre",idSucursal);
		inf.pasarAExtra(1,"idUsuario");
		return inf;
	}

	public void setEmailAutEnLinea(Usuario ID, String nick, String email) throws RemoteException, CException {
		escribir(ID,PERMISO_ADMIN,"UPDATE Usuario SET EmailAutEnLinea=? WHERE Nick=?",email,nick);
	}

	public void setClavePreciosBajos(Usuario ID, String nick, String clavePB) throws RemoteException, CException {
		escribir(ID,PERMISO_ADMIN,"UPDATE Usuario SET ClavePB=? WHERE Nick=?",clavePB,nick);
	}

	// Nick del usuario activo con esa clave de autorización, o null.
	public String getIdPorClavePreciosBajos(Usuario ID, String clavePB) throws RemoteException, CException {
		// Without ORDER BY, if several active users share the same key, whichever row comes first
		// is returned.
		Informe inf=leer(ID,0,"SELECT Nick FROM Usuario WHERE ClavePB=? AND Inactivo=0",clavePB);
		return inf.size()==0 ? null : ""+inf.get(0,0);
	}

	public String getIdPorClaveVentaSinCredito(Usuario ID, String claveSC) throws RemoteException, CException {
		// Reads the same ClavePB column, so one key answers both the low-price and the
		// sale-without-credit authorisations.
		return getIdPorClavePreciosBajos(ID,claveSC);
	}

	/**
	 * The seven tables keyed by IdUsuario that modificar and eliminar clear and guardarDetalles
	 * refills; a new per-user table has to be added both here and in guardarDetalles.
	 */
	private static final String[] TABLAS_USUARIO={"AsignacionPermiso","HoraConexion","PCConexion","AccesoListaPreciosOE","AccesoStockOE","SucursalPB","SucursalVSC"};

	// v: los ids (Integer) de los permisos concedidos, como los manda UserPermissionsDialog2.
	private static void guardarDetalles(Usuario ID, String nick, Vector<?> v, Vector<HoraConexion> v2, Vector<String> v3, Vector<OtraEmpresa> v4,
			Vector<OtraEmpresa> v5, Vector<IntString> v6, Vector<IntString> v7) throws SQLException {
		for(Object id: v) ejecutar(ID,"INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES(?, ?)",nick,id);
		for(HoraConexion h: v2) ejecutar(ID,"INSERT INTO HoraConexion(IdUsuario, Dia, HoraIni, HoraFin) VALUES(?, ?, ?, ?)",nick,h.dia,h.horaIni.getSQL(),h.horaFin.getSQL());
		// The PC id is looked up by name inside the INSERT, so an unknown name inserts nothing and
		// raises no error.
		for(String pc: v3) ejecutar(ID,"INSERT INTO PCConexion(IdUsuario, IdPC) SELECT ?, Id FROM PC WHERE Nombre=?",nick,pc);
		for(OtraEmpresa oe: v4) ejecutar(ID,"INSERT INTO AccesoListaPreciosOE(IdUsuario, IdOtraEmpresa) VALUES(?, ?)",nick,oe.id);
		for(OtraEmpresa oe: v5) ejecutar(ID,"INSERT INTO AccesoStockOE(IdUsuario, IdOtraEmpresa) VALUES(?, ?)",nick,oe.id);
		for(IntString s: v6) ejecutar(ID,"INSERT INTO SucursalPB(IdUsuario, IdSucursal) VALUES(?, ?)",nick,s.id);
		for(IntString s: v7) ejecutar(ID,"INSERT INTO SucursalVSC(IdUsuario, IdSucursal) VALUES(?, ?)",nick,s.id);
	}

	// u.password llega encriptado (Usuario2.setPassword); el nick se guarda como lo escribe ConectorCliente.
	public void agregar(Usuario ID, Usuario2 u, Vector<Permiso> v, Vector<HoraConexion> v2, Vector<String> v3, Vector<OtraEmpresa> v4,
			Vector<OtraEmpresa> v5, Vector<IntString> v6, Vector<IntString> v7) throws RemoteException, CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,PERMISO_ADMIN);
			// The normalised nick is used both for the Usuario row and for every detail row, so
			// they all match.
			String nick=Util.formatearMay(u.nick);
			ejecutar(ID,"INSERT INTO Usuario(Nick, Password, Nombre, IdEmpleado, IdCategoria, IdSubCategoria, Inactivo) VALUES(?, ?, ?, ?, ?, ?, ?)",
					nick,u.password,u.nombre,u.idEmpleado,u.idCategoria,u.idSubCategoria,u.inactivo);
			// The details run inside the same transaction, so a failing insert cancels the whole
			// user creation.
			guardarDetalles(ID,nick,v,v2,v3,v4,v5,v6,v7);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	// id: nick antes de la modificación. Un password vacío conserva el anterior.
	public void modificar(Usuario ID, Usuario2 u, String id, Vector<Permiso> v, Vector<HoraConexion> v2, Vector<String> v3, Vector<OtraEmpresa> v4,
			Vector<OtraEmpresa> v5, Vector<IntString> v6, Vector<IntString> v7) throws RemoteException, CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,PERMISO_ADMIN);
			String nick=Util.formatearMay(u.nick);
			// WHERE uses the old nick (id) while SET may rename it; 0 updated rows means no such
			// user, and the CException rolls everything back.
			if(ejecutar(ID,"UPDATE Usuario SET Nick=?, Nombre=?, IdEmpleado=?, IdCategoria=?, IdSubCategoria=?, Inactivo=? WHERE Nick=?",
					nick,u.nombre,u.idEmpleado,u.idCategoria,u.idSubCategoria,u.inactivo,id)==0) throw new CException("No existe el usuario "+id);
			// Filters by the new nick because the row was already renamed by the previous
			// statement.
			if(u.password.length()>0) ejecutar(ID,"UPDATE Usuario SET Password=? WHERE Nick=?",u.password,nick);
			// Detail rows are deleted under the old nick and then reinserted under the new one, so
			// a rename carries them over; skipping the delete would duplicate them.
			for(String tabla: TABLAS_USUARIO) ejecutar(ID,"DELETE FROM "+tabla+" WHERE IdUsuario=?",id);
			guardarDetalles(ID,nick,v,v2,v3,v4,v5,v6,v7);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void eliminar(Usuario ID, String id) throws RemoteException, CException {
		try {
			SCon.iniTrans(ID);
			Aut.verificar(ID,PERMISO_ADMIN);
			// Detail rows go first, then the Usuario row.
			for(String tabla: TABLAS_USUARIO) ejecutar(ID,"DELETE FROM "+tabla+" WHERE IdUsuario=?",id);
			ejecutar(ID,"DELETE FROM Usuario WHERE Nick=?",id);
			SCon.finTrans(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
	}

	public void modificarContraseña(Usuario ID, String clave) throws RemoteException, CException {
		// Only a session is needed because the WHERE uses the caller's own ID.nick; the key is
		// stored exactly as received.
		escribir(ID,0,"UPDATE Usuario SET Password=? WHERE Nick=?",clave,ID.nick);
	}

	// ---- permisos, horas, estaciones, sucursales

	private static Vector<Permiso> getPermisos(Informe inf) {
		Vector<Permiso> resp=new Vector<Permiso>();
		for(int i=0; i<inf.size(); i++) {
			Permiso p=new Permiso();
			p.idPermiso=inf.getInt(i,0);
			p.descripcion=""+inf.get(i,1);
			// Column 2 can be a count above 1; any positive value becomes 1, so a count of 2 gives
			// siono=1.
			p.siono=inf.getInt(i,2)>0 ? 1 : 0;
			resp.add(p);
		}
		return resp;
	}

	// Todos los permisos; siono=1 en los del usuario conectado.
	public Vector<Permiso> getPermisos(Usuario ID) throws RemoteException, CException {
		// The correlated subquery counts the connected user's assignments per permission, so every
		// permission is listed, with 0 where it is not held.
		return getPermisos(leer(ID,0,"SELECT p.Id, p.Descripcion, (SELECT COUNT(*) FROM AsignacionPermiso a WHERE a.IdPermiso=p.Id AND a.IdUsuario=?) FROM Permiso p ORDER BY p.Id",ID.nick));
	}

	// Sólo los permisos asignados al usuario id.
	public Vector<Permiso> getPermisos(Usuario ID, String id) throws RemoteException, CException {
		// The constant third column makes every returned permission have siono=1.
		return getPermisos(leer(ID,PERMISO_ADMIN,"SELECT p.Id, p.Descripcion, 1 FROM Permiso p, AsignacionPermiso a WHERE a.IdPermiso=p.Id AND a.IdUsuario=? ORDER BY p.Id",id));
	}

	public Vector<HoraConexion> getHorasConexion(Usuario ID, String id) throws RemoteException, CException {
		Informe inf=leer(ID,PERMISO_ADMIN,"SELECT IdUsuario, Dia, HoraIni, HoraFin FROM HoraConexion WHERE IdUsuario=? ORDER BY Dia, HoraIni",id);
		Vector<HoraConexion> resp=new Vector<HoraConexion>();
		for(int i=0; i<inf.size(); i++) {
			HoraConexion h=new HoraConexion();
			h.idUsuario=""+inf.get(i,0);
			h.dia=inf.getInt(i,1);
			h.horaIni=new Hora(inf.getInt(i,2));
			h.horaFin=new Hora(inf.getInt(i,3));
			resp.add(h);
		}
		return resp;
	}

	private static Vector<String> getStrings(Informe inf) {
		Vector<String> resp=new Vector<String>();
		for(int i=0; i<inf.size(); i++) resp.add(""+inf.get(i,0));
		return resp;
	}

	public Vector<String> getPCs(Usuario ID) throws RemoteException, CException {
		return getStrings(leer(ID,PERMISO_ADMIN,"SELECT Nombre FROM PC ORDER BY Nombre"));
	}

	public Vector<String> getPCsConexion(Usuario ID, String id) throws RemoteException, CException {
		return getStrings(leer(ID,PERMISO_ADMIN,"SELECT PC.Nombre FROM PCConexion, PC WHERE IdPC=Id AND IdUsuario=? ORDER BY PC.Nombre",id));
	}

	public Vector<IntString> getSucursalesPB(Usuario ID, String id) throws RemoteException, CException {
		// getIntString(0,1) pairs column 0 (the branch Id) with column 1 (its Nombre).
		return leer(ID,PERMISO_ADMIN,"SELECT s.Id, s.Nombre FROM Sucursal s, SucursalPB p WHERE p.IdSucursal=s.Id AND p.IdUsuario=? ORDER BY s.Nombre",id).getIntString(0,1);
	}

	public Vector<IntString> getSucursalesVSC(Usuario ID, String id) throws RemoteException, CException {
		return leer(ID,PERMISO_ADMIN,"SELECT s.Id, s.Nombre FROM Sucursal s, SucursalVSC p WHERE p.IdSucursal=s.Id AND p.IdUsuario=? ORDER BY s.Nombre",id).getIntString(0,1);
	}

	public void setOpcionesPermisos(Usuario ID, int verificarEstacion, int verificarHorario) throws RemoteException, CException {
		// No WHERE clause: every row of Valores is updated.
		escribir(ID,PERMISO_ADMIN,"UPDATE Valores SET verificarEstacion=?, verificarHorario=?",verificarEstacion,verificarHorario);
	}

	public int getVerificarEstacion(Usuario ID) throws RemoteException, CException {
		// Reads the first row only.
		return leer(ID,0,"SELECT verificarEstacion FROM Valores").getInt(0,0);
	}

	public int getVerificarHorario(Usuario ID) throws RemoteException, CException {
		return leer(ID,0,"SELECT verificarHorario FROM Valores").getInt(0,0);
	}

	// ---- logos (carpetaDatos/emp_RUT/logos)

	static File getDirLogos(Usuario ID) {
		// The folder may not exist; listFiles then returns null, which getLogos and setLogos treat
		// as no files.
		return new File(Servidor.carpetaDatos,"emp_"+ID.idEmpresa+File.separator+"logos");
	}

	public Vector<Archivo> getLogos(Usuario ID) throws RemoteException, CException {
		verificar(ID,0);
		Vector<Archivo> resp=new Vector<Archivo>();
		File[] archivos=getDirLogos(ID).listFiles();
		try {
			if(archivos!=null) for(File f: archivos) resp.add(new Archivo(f,Archivo.TIPO_BINARIO));
		} catch(Exception e) { throw CException.get(e); }
		return resp;
	}

	public void setLogos(Usuario ID, Vector<Archivo> logos) throws RemoteException, CException {
		// The permission check releases its connection before any file is touched. Existing logos
		// are all deleted first, so a save failing midway leaves the folder with only the logos
		// written so far.
		verificar(ID,PERMISO_ADMIN);
		File dir=getDirLogos(ID);
		File[] archivos=dir.listFiles();
		try {
			if(archivos!=null) for(File f: archivos) Files.delete(f.toPath());
			for(Archivo a: logos) a.guardarEn(dir.getPath());
		} catch(Exception e) { throw CException.get(e); }
	}

	// ---- respaldos y script

	// Un zip (carpetaDatos/respaldos) con, por empresa, emp_RUT/bd.sql (SCRIPT TO de H2, con CIPHER AES si hay clave) y,
	// si bAgregarTransacciones, los log SQL de LogSQL. Un respaldo NORMAL queda marcado en el log de la empresa.
	private static File respaldar(Usuario ID, Vector<Empresa> v, int tipo, char[] clave, boolean bAgregarTransacciones) throws CException {
		// cuando is the timestamp used to mark NORMAL backups; the folder name uses milliseconds
		// instead.
		String cuando=new FechaHora().getSParaNombreArchivo();
		File dir=new File(Servidor.carpetaDatos,"respaldos"+File.separator+"respaldo_"+System.currentTimeMillis());
		// Writes the pending SQL logs to their files first, so the copies made below include the
		// latest statements.
		SCon.actLogs();
		for(Empresa emp: v) {
			// A clone per company keeps the caller's ID unchanged; administration permission is
			// checked separately in each company, and a denial in any of them aborts the whole
			// backup.
			Usuario IDe=ID.clon();
			IDe.idEmpresa=emp.rut;
			File dirEmp=new File(dir,"emp_"+emp.rut);
			dirEmp.mkdirs();
			try {
				SCon.tomarConLect(IDe);
				Aut.verificar(IDe,PERMISO_ADMIN);
				String sql="SCRIPT TO ?";
				// The cipher clause is added only for a non-empty key, whose text is bound as
				// parameter 2 after the file path.
				if(clave!=null && clave.length>0) sql+=" CIPHER AES PASSWORD ?";
				PreparedStatement stm=preparar(IDe,sql,new File(dirEmp,"bd.sql").getPath());
				try {
					if(clave!=null && clave.length>0) stm.setString(2,new String(clave));
					stm.execute();
				} finally { stm.close(); }
				SCon.liberarCon(IDe);
			} catch(Exception e) { throw SCon.cancelarOp(IDe,e); }
			try {
				// This path is resolved against the process working directory, not carpetaDatos; a
				// missing folder gives null and nothing is copied.
				File[] logs=new File("respaldos"+File.separator+"emp_"+emp.rut).listFiles();
				if(bAgregarTransacciones && logs!=null) for(File f: logs) Files.copy(f.toPath(),new File(dirEmp,f.getName()).toPath(),StandardCopyOption.REPLACE_EXISTING);
			} catch(Exception e) { throw CException.get(e); }
			// The mark is written only after the dump and log copy for this company succeeded.
			if(tipo==VOpcionesRespaldo.NORMAL) SCon.marcarRespaldoSacado(IDe,cuando);
		}
		File zip=new File(dir.getPath()+".zip");
		try {
			ZIP.zipearDir(dir.getPath(),zip.getPath());
			// The working folder has two levels, emp_ folders holding only files; Files.delete
			// refuses non-empty directories, so files go first, then each folder, then the root.
			for(File d: dir.listFiles()) {
				for(File f: d.listFiles()) Files.delete(f.toPath());
				Files.delete(d.toPath());
			}
			Files.delete(dir.toPath());
		} catch(Exception e) { throw CException.get(e); }
		return zip;
	}

	// El respaldo completo en datos.
	public Archivo getRespaldoDatos(Usuario ID, Vector<Empresa> v, int tipo, char[] clave, boolean bAgregarTransacciones) throws RemoteException, CException {
		File zip=respaldar(ID,v,tipo,clave,bAgregarTransacciones);
		try { return new Archivo(zip,Archivo.TIPO_BINARIO); } catch(Exception e) { throw CException.get(e); }
	}

	// Sólo la primera parte (de 1 MB) en datos; las demás se piden a TransferArchivoGrande con idArchivoGrande.
	public Archivo getRespaldoDatos2(Usuario ID, Vector<Empresa> v, int tipo, char[] clave, boolean bAgregarTransacciones) throws RemoteException, CException {
		File zip=respaldar(ID,v,tipo,clave,bAgregarTransacciones);
		try {
			// Registered so the client can fetch the remaining parts by id; only part 0 travels in
			// this reply.
			TransferArchivoGrande tag=new TransferArchivoGrande(zip,1,4);
			TransferArchivoGrande.agregarTAG(tag);
			Archivo resp=new Archivo(zip.getName(),tag.getParteTransf(0));
			resp.idArchivoGrande=tag.getId();
			resp.nPartesArchivoGrande=tag.getCuantasPartesArchivo();
			return resp;
		} catch(Exception e) { throw CException.get(e); }
	}

	// El script SQL de la base de datos de la empresa, una sentencia por línea.
	public Archivo getScriptSQL(Usuario ID) throws RemoteException, CException {
		Archivo resp=new Archivo(Archivo.TIPO_TEXTO);
		resp.nombre="script_"+ID.idEmpresa+".sql";
		try {
			SCon.tomarConLect(ID);
			Aut.verificar(ID,PERMISO_ADMIN);
			// SCRIPT without TO returns one statement per row; a ";" is appended to each line.
			PreparedStatement stm=preparar(ID,"SCRIPT");
			try {
				ResultSet rs=stm.executeQuery();
				while(rs.next()) resp.agregarLinea(rs.getString(1)+";");
			} finally { stm.close(); }
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		return resp;
	}
}
