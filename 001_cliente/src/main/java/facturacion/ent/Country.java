/*
 * Serializable country record: an id, a name, a customs code and a status.
 */
package facturacion.ent;

import java.io.Serializable;

public class Country implements Serializable {
	public String customsCode = "";
	public int id;
	public String name = "";
	public int status;
}
