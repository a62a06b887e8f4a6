/*
 * Serializable area with code, name and status, shown as its name.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Area implements Serializable {
	public String code = "";
	public int id;
	public String name = "";
	public int status;

	public String toString() {
		return name;
	}
}
