/*
 * Serializable list of additional taxes with an int exempt flag.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class TaxProfile implements Serializable {
	public Vector additionalTaxes = new Vector();
	public int exempt;
}
