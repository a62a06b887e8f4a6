/*
 * Serializable holder of an untyped Vector of items, which starts empty.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class LetterContent implements Serializable {
	public Vector items = new Vector();
}
