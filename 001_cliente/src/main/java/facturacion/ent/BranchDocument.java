/*
 * Serializable pairing of a NotaVenta with a raw Vector of lines, empty by default.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class BranchDocument implements Serializable {
	public Vector lines = new Vector();
	public NotaVenta note;
}
