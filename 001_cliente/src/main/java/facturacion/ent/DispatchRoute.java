/*
 * Serializable dispatch route record: id, name (empty, never null, when new) and status.
 */
package facturacion.ent;

import java.io.Serializable;

public class DispatchRoute implements Serializable {
	public int id;
	public String name = "";
	public int status;
}
