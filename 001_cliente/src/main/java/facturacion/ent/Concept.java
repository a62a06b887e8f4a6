/*
 * Serializable concept with name, description, status and a conceptId besides its id.
 */
package facturacion.ent;

import java.io.Serializable;

public class Concept implements Serializable {
	public int conceptId;
	public String description = "";
	public int id;
	public String name = "";
	public int status;
}
