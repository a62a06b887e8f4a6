/*
 * Serializable wrapper around a single untyped detail object.
 */
package facturacion.ent;

import java.io.Serializable;

public class EmployeeEntry implements Serializable {
	public Object detail;
}
