/*
 * Serializable holder of one status constant, SENT, whose value is 1.
 */
package facturacion.ent;

import java.io.Serializable;

public class SiiStatus implements Serializable {
	public static final int SENT = 1;
}
