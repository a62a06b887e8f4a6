/*
 * Serializable record of an integer id and a name that starts empty.
 */
package facturacion.ent;

import java.io.Serializable;

public class Driver implements Serializable {
	public int id;
	public String name = "";
}
