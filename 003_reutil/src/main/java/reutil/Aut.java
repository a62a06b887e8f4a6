/*
 * Checks a user's login and, optionally, one permission against database tables, and appends each
 * failed check to a local log file. verificar loads the stored password by nick and reads two
 * switches from Valores. It then tests station, hour and password, logging every failing check
 * before throwing. The first failure in the order station, hour, password decides the message. A
 * permission id of 0 skips the lookup that ok does, and the three report methods share one
 * semaphore so their appends do not interleave.
 */
package reutil;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.Semaphore;

public class Aut {

	public static void verificar(Usuario ID, int idPermiso) throws SQLException, CException {
		
		long tiempoAnt=System.currentTimeMillis();
		
        // An unknown nick fails at once, before any station, hour or password check and without
        // writing to the log.
        PreparedStatement stm=SCon.getCon(ID).prepareStatement("SELECT * FROM Usuario WHERE Nick=?",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
        stm.setString(1,ID.nick);
		ResultSet rs=stm.executeQuery();
		
		if(!rs.next()) { stm.close(); throw new CException("El nombre de usuario es incorrecto."); }
		
		String password=rs.getString("Password");
		
		stm.close();
		
		Informe inf=SCon.get(ID,"SELECT verificarEstacion, verificarHorario FROM Valores");
		
		// Row 0 of Valores holds both switches; only the value 1 turns a check on.
		boolean verificarEstacion=inf.getInt(0,0)==1;
		boolean verificarHorario=inf.getInt(0,1)==1;
		
		boolean estacionOK=true, horaOK=true, passwordOK=true;
		
		// El ADMIN conectado desde la propia máquina no tiene restricciones de estación ni horario.
		if(verificarEstacion || verificarHorario) if(ID.nick.equals("ADMIN")) {
			
			// ID.ip is compared with equals, so it must be in exactly the form getIpPropia returns
			// for the exemption to apply.
			String ipPropia=UtilWeb.getIpPropia();
			
			if(ID.ip.equals(ipPropia)) { verificarHorario=false; verificarEstacion=false; }
			
		}
		
		if(verificarEstacion) {
        	// Allowed stations come from joining PCConexion with PC on the PC id, filtered by the
        	// user and the client ip.
        	if(!existeFila(ID,"SELECT * FROM PCConexion, PC WHERE IdPC=Id AND IdUsuario=? AND IP=?",ID.nick,ID.ip)) { estacionOK=false; reportarEstacionProhibida(ID); }
		}
				
        if(verificarHorario) {
        	FechaHora fh=new FechaHora();
        	// Zeroing the seconds only in the last minute of the day lets a stored HoraFin of
        	// 23:59:00 still match at, for example, 23:59:30.
        	if(fh.hora==23 && fh.minuto==59) fh.segundo=0; // Si son las 23:59:XX lo valoro como 23:59:00
        	// The weekday and the time are concatenated into the SQL; only the nick is bound as a
        	// parameter.
        	if(!existeFila(ID,"SELECT * FROM HoraConexion WHERE idUsuario=? AND Dia="+UtilFechas.diaSemana(fh.getFecha())+" AND "+
        			"HoraIni<="+fh.getHora().getSQL()+" AND HoraFin>="+fh.getHora().getSQL(),ID.nick)) { horaOK=false; reportarHoraProhibida(ID); }
        }
				
        // The password is checked last, so a wrong password from a forbidden station logs both
        // rejections but throws the station message.
        if(!ID.password.equals(password)) { passwordOK=false; reportarContraseñaInvalida(ID); }
        
        if(!estacionOK) throw new CException("El usuario no tiene permiso para conectarse de esta estación.");
        if(!horaOK) throw new CException("El usuario no tiene permiso para conectarse a esta hora.");
        if(!passwordOK) throw new CException("La contraseña es incorrecta.");
        
		// A permission id of 0 means only the login is checked; the elapsed time is printed before
		// returning.
		if(idPermiso==0) {
			System.out.println("ver.per."+(System.currentTimeMillis()-tiempoAnt)+" ms");
			return;
		}
		
		boolean permitido=ok(ID,idPermiso);
		
		if(!permitido) throw new CException("El usuario no tiene permiso para ejecutar la acción.");
		
		System.out.println("v.p. en "+(System.currentTimeMillis()-tiempoAnt)+" ms");
				
	}
	
	// Analiza si el usuario logueado tiene el permiso.
	public static boolean ok(Usuario ID, int idPermiso) throws SQLException { return ok(ID,ID.nick,idPermiso); }
	
	// Analiza si el usuario nick tiene el permiso.
	public static boolean ok(Usuario ID, String nick, int idPermiso) throws SQLException {
		// True when at least one AsignacionPermiso row matches; idPermiso is an int, so
		// concatenating it yields a plain number.
		return existeFila(ID,"SELECT * FROM AsignacionPermiso WHERE IdUsuario=? AND IdPermiso="+idPermiso,nick);
	}

	/**
	 * Binds each string in order to placeholders 1 to n and reports whether the query returns any
	 * row; the finally closes the statement whether the query succeeds or throws.
	 */
	private static boolean existeFila(Usuario ID, String sql, String... params) throws SQLException {
		PreparedStatement stm=SCon.getCon(ID).prepareStatement(sql);
		try {
			for(int i=0; i<params.length; i++) stm.setString(i+1,params[i]);
			ResultSet rs=stm.executeQuery();
			return rs.next();
		} finally { stm.close(); }
	}

	/**
	 * A single permit, so only one thread at a time writes the rejection log.
	 */
	private static Semaphore semErrorLogin=new Semaphore(1);
	
	private static void reportarEstacionProhibida(Usuario u) {
		
		try {
			
			semErrorLogin.acquire();
			
			Util.pausa(200);

			PrintWriter p=null;

			try {
				// Opens the log in append mode in the working directory and writes one line per
				// rejection: date, time, nick and reason.
				p=new PrintWriter(new FileWriter("conexiones_rechazadas.log",true));
				p.print(new Fecha()+","+UtilFechas.hora());
				p.println(","+u.nick+": intenta conectarse de una estación no permitida.");
				p.close();
			}
			
			catch(Exception e) { if(p!=null) { p.close(); throw e; } }
			
			// If opening the writer fails, p is still null, so the error is swallowed and this
			// release runs; a failure after opening is rethrown and the outer catch releases
			// instead.
			semErrorLogin.release();
			
		} catch(Exception e) { semErrorLogin.release(); System.out.println(e); }
				
	}

	/**
	 * Same locking and log format as the station report; only the reason text differs.
	 */
	private static void reportarHoraProhibida(Usuario u) {
		
		try {
			
			semErrorLogin.acquire();
			
			Util.pausa(200);

			PrintWriter p=null;

			try {
				p=new PrintWriter(new FileWriter("conexiones_rechazadas.log",true));
				p.print(new Fecha()+","+UtilFechas.hora());
				p.println(","+u.nick+": intenta conectarse a una hora no permitida.");
				p.close();
			}
			
			catch(Exception e) { if(p!=null) { p.close(); throw e; } }
			
			semErrorLogin.release();
			
		} catch(Exception e) { semErrorLogin.release(); System.out.println(e); }
				
	}

	/**
	 * Same locking and log format as the other reports, with the wrong-password reason.
	 */
	private static void reportarContraseñaInvalida(Usuario u) {
		
		try {
			
			semErrorLogin.acquire();
			
			Util.pausa(200);

			PrintWriter p=null;

			try {
				p=new PrintWriter(new FileWriter("conexiones_rechazadas.log",true));
				p.print(new Fecha()+","+UtilFechas.hora());
				p.println(","+u.nick+": intenta conectarse con contraseña incorrecta.");
				p.close();
			}
			
			catch(Exception e) { if(p!=null) { p.close(); throw e; } }
			
			semErrorLogin.release();
			
		} catch(Exception e) { semErrorLogin.release(); System.out.println(e); }
				
	}
	
}
