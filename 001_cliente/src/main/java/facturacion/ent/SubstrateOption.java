/*
 * Serializable option tied to a product id, with a quantity and an inactive flag; toString returns
 * its name.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class SubstrateOption implements Serializable {
	public int id;
	public int inactive;
	public String name = "";
	public int productId;
	public BigDecimal quantity = BigDecimal.ZERO;

	public String toString() {
		return name;
	}
}
