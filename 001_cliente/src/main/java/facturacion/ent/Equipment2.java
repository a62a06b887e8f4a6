/*
 * Serializable named item with a state code, shown by its name.
 */
package facturacion.ent;

import java.io.Serializable;

public class Equipment2 implements Serializable {
	public int estado;
	public int id;
	public String name = "";

	public String toString() {
		return name;
	}
}
