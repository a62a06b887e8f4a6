/*
 * Serializable record of an id, name, status and brandId.
 */
package facturacion.ent;

import java.io.Serializable;

public class Model implements Serializable {
	public int brandId;
	public int id;
	public String name = "";
	public int status;
}
