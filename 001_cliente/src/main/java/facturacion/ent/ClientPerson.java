/*
 * Serializable record of an id and a name, empty by default.
 */
package facturacion.ent;

import java.io.Serializable;

public class ClientPerson implements Serializable {
	public int id;
	public String name = "";
}
