/*
 * Serializable holder of a single Vector of lines, which starts empty rather than null.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Receipt implements Serializable {
	public Vector lines = new Vector();
}
