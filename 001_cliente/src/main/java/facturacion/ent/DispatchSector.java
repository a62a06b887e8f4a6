/*
 * Serializable dispatch sector record; its four texts start empty, its numbers zero.
 */
package facturacion.ent;

import java.io.Serializable;

public class DispatchSector implements Serializable {
	public int code;
	public String description = "";
	public int id;
	public String name = "";
	public String shortName = "";
	public int status;
}
