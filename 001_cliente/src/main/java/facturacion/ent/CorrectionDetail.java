/*
 * Serializable cost line of a correction: item and product ids with unit and total cost, both
 * starting at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class CorrectionDetail implements Serializable {
	public BigDecimal costoTotal = BigDecimal.ZERO;
	public BigDecimal costoUnitario = BigDecimal.ZERO;
	public int itemId;
	public int productId;
}
