/*
 * Serializable holder of a single int id and nothing else.
 */
package facturacion.ent;

import java.io.Serializable;

public class Categoria implements Serializable {
	public int id;
}
