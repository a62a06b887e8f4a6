/*
 * Serializable named group that holds a vector of client ids.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class ExcludedClient implements Serializable {
	public int id;
	public Vector idsClientes = new Vector();
	public String name = "";
}
