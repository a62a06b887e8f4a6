/*
 * Serializable component line with product, quantity, unit cost and total cost, each amount
 * starting at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class BomComponent implements Serializable {
	public String code = "";
	public String description = "";
	public int productId;
	public BigDecimal quantity = BigDecimal.ZERO;
	public BigDecimal totalCost = BigDecimal.ZERO;
	public BigDecimal unitCost = BigDecimal.ZERO;
}
