/*
 * Serializable factoring item tied to a payment id, with an amount starting at zero and collected,
 * returned and discarded markers.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class FactoringItem implements Serializable {
	public int cobrado;
	public int desechoId;
	public int devuelto;
	public int id;
	public BigDecimal monto = BigDecimal.ZERO;
	public int pagoId;
}
