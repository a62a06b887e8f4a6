/*
 * Serializable record of an id, name, description and status, which prints as its name alone.
 */
package facturacion.ent;

import java.io.Serializable;

public class ItemRecord implements Serializable {
	public String description = "";
	public int id;
	public String name = "";
	public int status;

	public String toString() {
		return name;
	}
}
