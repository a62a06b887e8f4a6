/*
 * Serializable holder pairing a sales note with its lines in a Vector.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class NotaVentaResultado implements Serializable {
	public Vector lines = new Vector();
	public NotaVenta note;
}
