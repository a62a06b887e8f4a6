/*
 * Serializable holder for a single color name, empty by default.
 */
package facturacion.ent;

import java.io.Serializable;

public class PantoneColor implements Serializable {
	public String name = "";
}
