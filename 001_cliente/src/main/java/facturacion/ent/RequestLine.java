/*
 * Serializable pair of an account id and a nullable Long amount.
 */
package facturacion.ent;

import java.io.Serializable;

public class RequestLine implements Serializable {
	public int accountId;
	public Long amount;
}
