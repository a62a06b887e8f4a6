/*
 * Serializable stock and available quantities for one warehouse id, both starting at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class StockLevel implements Serializable {
	public BigDecimal available = BigDecimal.ZERO;
	public BigDecimal stock = BigDecimal.ZERO;
	public int warehouseId;
}
