/*
 * Serializable department of a client: an id, the client id, a code and a description.
 */
package facturacion.ent;

import java.io.Serializable;

public class Department implements Serializable {
	public int clientId;
	public String code = "";
	public String description = "";
	public int id;
}
