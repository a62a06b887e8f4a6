/*
 * Serializable customer type record: an id, a code, a name, a description and a status.
 */
package facturacion.ent;

import java.io.Serializable;

public class CustomerType implements Serializable {
	public int code;
	public String description = "";
	public int id;
	public String name = "";
	public int status;
}
