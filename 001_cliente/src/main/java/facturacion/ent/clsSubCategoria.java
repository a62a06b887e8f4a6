/*
 * A serializable record that carries just an integer id, which starts at zero.
 */
package facturacion.ent;

import java.io.Serializable;

public class clsSubCategoria implements Serializable {
	public int id;
}
