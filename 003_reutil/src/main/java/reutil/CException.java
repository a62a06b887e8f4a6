/*
 * Checked exception whose message is meant to be shown to the user; get maps any other exception
 * to one with Spanish explanatory text.
 */
package reutil;

import java.rmi.RemoteException;
import java.sql.SQLException;

public class CException extends Exception {
	
	public CException(String e) { super(e); }

	/**
	 * A CException keeps its message, a RemoteException gets a fixed reconnection notice, and
	 * anything else gets a generic explanation that ends with the original message.
	 */
	public static CException get(Exception e) {
		if(e instanceof CException) return new CException(e.getMessage());
		
		if(e instanceof RemoteException) return new CException("No se ha logrado conectar con el servidor.\nEs posible que no esté prendido o la conexión se haya interrumpido.\nPuede intentar reconectar ejecutando Opciones->Reconectar");
			
		String s=e.getMessage();
		
		System.out.println(s);
		
		// A null message or any SQLException always prints the stack trace; otherwise it is
		// printed only when the message lacks " 503".
		if(s==null || !s.contains(" 503") || e instanceof SQLException) e.printStackTrace();
		
		return new CException("No se pudo efectuar la operación, es posible que:\nHaya intentado ingresar demasiada información para un campo. Verifique si es el caso e inténtelo nuevamente.\n"+
							   "O quizás esté trabajando con información no actualizada, entonces será necesario repetir la operación desde el principio.\n"+
							   "Si el problema persiste y no es por esas razones, el programa puede tener un error, por favor repórtelo.\n\n"+
							   "El mensaje de error entregado por la JVM o el motor de base de datos es el siguiente:\n"+e.getMessage());
		
	}
	
	/**
	 * Message for work done on stale data, asking the user to repeat the operation from the start.
	 */
	public static CException getPorNoAct() {
		return new CException("Usted está trabajando con alguna información no actualizada.\nPor favor intente repetir la operación desde el principio.");
	}
	
}
