/*
 * Serializable observation type: names, description, status and an int character code.
 */
package facturacion.ent;

import java.io.Serializable;

public class ObservationType implements Serializable {
	public int character;
	public String description = "";
	public int id;
	public String name = "";
	public String shortName = "";
	public int status;
}
