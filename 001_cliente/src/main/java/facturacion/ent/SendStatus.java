/*
 * Serializable holder of one status constant, SENT, with the value 1.
 */
package facturacion.ent;

import java.io.Serializable;

public class SendStatus implements Serializable {
	public static final int SENT = 1;
}
