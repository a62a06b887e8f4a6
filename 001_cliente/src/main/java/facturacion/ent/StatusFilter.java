/*
 * Filter codes as constants: 0 inactive, 1 active, 2 both.
 */
package facturacion.ent;

import java.io.Serializable;

public class StatusFilter implements Serializable {
	public static final int ACTIVE = 1;
	public static final int BOTH = 2;
	public static final int INACTIVE = 0;
}
