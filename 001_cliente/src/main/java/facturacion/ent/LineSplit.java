/*
 * Serializable pair of a unit price and a total, both starting at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class LineSplit implements Serializable {
	public BigDecimal total = BigDecimal.ZERO;
	public BigDecimal unitPrice = BigDecimal.ZERO;
}
