/*
 * Serializable holder of three distinct int status codes: done, error, pending.
 */
package facturacion.ent;

import java.io.Serializable;

public class DocumentStatus implements Serializable {
	public static final int DONE = 1;
	public static final int ERROR = 2;
	public static final int PENDING = 3;
}
