/*
 * Serializable pair of BigDecimal values, commission and discount, both zero by default.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class CommissionRange implements Serializable {
	public BigDecimal commission = BigDecimal.ZERO;
	public BigDecimal discount = BigDecimal.ZERO;
}
