/*
 * Serializable record of a room's id, name, client id and status.
 */
package facturacion.ent;

import java.io.Serializable;

public class Room implements Serializable {
	public int clientId;
	public int id;
	public String name = "";
	public int status;
}
