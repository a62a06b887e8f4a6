/*
 * Serializable die record: an id, a name, a status and two int permission flags.
 */
package facturacion.ent;

import java.io.Serializable;

public class Die implements Serializable {
	public int allowsStrikes;
	public int allowsStrokes;
	public int id;
	public String name = "";
	public int status;
}
