/*
 * Serializable tool record: id, type id, description and int status.
 */
package facturacion.ent;

import java.io.Serializable;

public class Tool implements Serializable {
	public String description = "";
	public int id;
	public int status;
	public int typeId;
}
