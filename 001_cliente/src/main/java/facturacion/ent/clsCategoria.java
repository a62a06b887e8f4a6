/*
 * A serializable record that carries only an integer id, zero until set.
 */
package facturacion.ent;

import java.io.Serializable;

public class clsCategoria implements Serializable {
	public int id;
}
