/*
 * Serializable reply to an authorization request: amount, message, reviewer, response type and
 * status.
 */
package facturacion.ent;

import java.io.Serializable;

public class AuthorizationResponse implements Serializable {
	public long amount;
	public String message = "";
	public int requestId;
	public int responseType;
	public String reviewer = "";
	public int status;
}
