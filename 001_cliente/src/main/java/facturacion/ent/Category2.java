/*
 * Serializable record with an id, a name and an int status.
 */
package facturacion.ent;

import java.io.Serializable;

public class Category2 implements Serializable {
	public int id;
	public String name = "";
	public int status;
}
