/*
 * Serializable arrival port identified by an id and a name.
 */
package facturacion.ent;

import java.io.Serializable;

public class ArrivalPort implements Serializable {
	public int id;
	public String name = "";
}
