/*
 * Serializable bundle of a factoring operation with its payments and its received payments.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class FactoringDatos implements Serializable {
	public Factoring factoring;
	public Vector pagos = new Vector();
	public Vector pagosRecibidos = new Vector();
}
