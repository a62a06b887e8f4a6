/*
 * Serializable short client record; toString returns description, not nombre, so list displays
 * show the description.
 */
package facturacion.ent;

import java.io.Serializable;

public class ClientSummary implements Serializable {
	public String description = "";
	public int id;
	public String nombre = "";
	public String shortName = "";
	public int status;

	public String toString() {
		return description;
	}
}
