/*
 * Serializable record of an id, code, name and mandanteId, which prints as its name.
 */
package facturacion.ent;

import java.io.Serializable;

public class LocalItem implements Serializable {
	public String code = "";
	public int id;
	public int mandanteId;
	public String name = "";

	public String toString() {
		return name;
	}
}
