/*
 * Status codes as constants: 0 inactive, 1 active, 2 all.
 */
package facturacion.ent;

import java.io.Serializable;

public class StatusConstants implements Serializable {
	public static final int ACTIVE = 1;
	public static final int ALL = 2;
	public static final int INACTIVE = 0;
}
