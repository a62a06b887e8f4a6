/*
 * Serializable stock equivalence of a product: code, description, product id, quantity and unit;
 * quantity starts at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class StockEquivalence implements Serializable {
	public String code = "";
	public String description = "";
	public int productId;
	public BigDecimal quantity = BigDecimal.ZERO;
	public String unit = "";
}
