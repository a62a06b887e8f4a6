/*
 * Serializable charge type; toString returns the name, so list displays show it.
 */
package facturacion.ent;

import java.io.Serializable;

public class ChargeType implements Serializable {
	public int id;
	public String name = "";
	public int status;

	public String toString() {
		return name;
	}
}
