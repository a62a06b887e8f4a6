/*
 * Serializable reconciliation record: a date, an id, and the Vectors fondos, rendiciones and
 * solicitudes, each empty when created.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Cuadre implements Serializable {
	public reutil.Fecha fecha;
	public Vector fondos = new Vector();
	public int id;
	public Vector rendiciones = new Vector();
	public Vector solicitudes = new Vector();
}
