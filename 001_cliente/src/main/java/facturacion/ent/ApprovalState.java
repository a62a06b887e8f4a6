/*
 * Holds only the integer codes for the approved and pending states.
 */
package facturacion.ent;

import java.io.Serializable;

public class ApprovalState implements Serializable {
	public static final int APPROVED = 1;
	public static final int PENDING = 2;
}
