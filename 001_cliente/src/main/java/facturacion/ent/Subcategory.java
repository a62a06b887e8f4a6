/*
 * Serializable subcategory with its category id; toString returns its name.
 */
package facturacion.ent;

import java.io.Serializable;

public class Subcategory implements Serializable {
	public int categoryId;
	public int id;
	public String name = "";

	public String toString() {
		return name;
	}
}
