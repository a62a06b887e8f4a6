/*
 * Pairs an integer id, zero until set, with a name that starts empty.
 */
package facturacion.ent;

import java.io.Serializable;

public class clsAlmacen implements Serializable {
	public int id;
	public String nombre = "";
}
