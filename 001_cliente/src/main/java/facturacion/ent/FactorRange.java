/*
 * Serializable factor paired with the starting quantity it applies from; both start at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class FactorRange implements Serializable {
	public BigDecimal factor = BigDecimal.ZERO;
	public BigDecimal fromQuantity = BigDecimal.ZERO;
}
