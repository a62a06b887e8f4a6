/*
 * Serializable dispatch guide line identified by line number, item and product ids, with original,
 * delivered, reprocess, stock and plain quantities plus unit and total kilos, all starting at
 * zero. Nothing here keeps totalKilos in step with unitKilos or quantity.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class GuideLine implements Serializable {
	public BigDecimal deliveredQuantity = BigDecimal.ZERO;
	public int itemId;
	public int lineNumber;
	public BigDecimal originalQuantity = BigDecimal.ZERO;
	public int productId;
	public BigDecimal quantity = BigDecimal.ZERO;
	public BigDecimal reprocessQuantity = BigDecimal.ZERO;
	public BigDecimal stockQuantity = BigDecimal.ZERO;
	public BigDecimal totalKilos = BigDecimal.ZERO;
	public BigDecimal unitKilos = BigDecimal.ZERO;
}
