/*
 * Serializable subcategory reference that holds only an int id, zero by default.
 */
package facturacion.ent;

import java.io.Serializable;

public class SubCategoria implements Serializable {
	public int id;
}
