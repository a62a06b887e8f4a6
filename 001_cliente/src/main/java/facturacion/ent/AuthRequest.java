/*
 * Serializable request to authorize a document, with string constants for the possible answers and
 * integer status codes.
 */
package facturacion.ent;

import java.io.Serializable;

public class AuthRequest implements Serializable {
	public static final String AUTHORIZE = "AUTHORIZE";
	public static final String NO_RESPONSE = "NO_RESPONSE";
	public static final String REJECT = "REJECT";
	public static final int STATUS_ACCEPTED = 4;
	public static final int STATUS_REJECTED = 5;
	public static final int STATUS_SHOWN = 6;
	public Invoice documento;
	public int id;
	public String idUsuario = "";
	public String observacion = "";

	public AuthRequest() {
	}

	/** The document whose prices need authorizing, the requesting employee and the request's text. */
	public AuthRequest(Invoice a0, int a1, String a2) {
		documento = a0;
		// The employee number is kept as its decimal string, so 15 becomes "15".
		idUsuario = "" + a1;
		observacion = a2;
	}
}
