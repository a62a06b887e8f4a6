/*
 * Serializable record with code, id, name and integer status.
 */
package facturacion.ent;

import java.io.Serializable;

public class Aseguramiento implements Serializable {
	public String code = "";
	public int id;
	public String name = "";
	public int status;
}
