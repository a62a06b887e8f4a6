/*
 * Serializable snapshot of a factoring operation with its invoices and payments.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class FactoringSnapshot implements Serializable {
	public FactoringOperation factoring;
	public Vector facturas = new Vector();
	public Vector pagos = new Vector();
}
