/*
 * Serializable company entry with an id, a name, a short name and an estado.
 */
package facturacion.ent;

import java.io.Serializable;

public class CompanyEntry implements Serializable {
	public int estado;
	public int id;
	public String name = "";
	public String nombreCorto = "";
}
