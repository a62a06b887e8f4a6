/*
 * Serializable answer to an authorization request, with request id, answer, message, key and
 * status.
 */
package facturacion.ent;

import java.io.Serializable;

public class AuthResponse implements Serializable {
	public String authKey = "";
	public int idSolicitud;
	public String mensaje = "";
	public String observation = "";
	public String respuesta = "";
	public int status;
	public String userName = "";
}
