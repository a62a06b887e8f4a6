/*
 * Pairs a product id with a quantity that starts at BigDecimal zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class QuantityEntry implements Serializable {
	public int productId;
	public BigDecimal quantity = BigDecimal.ZERO;
}
