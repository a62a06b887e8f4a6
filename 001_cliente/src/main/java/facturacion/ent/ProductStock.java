/*
 * Holds a product's id, names and quantity, along with two untyped Vectors, stockLevels and
 * updates, both starting empty.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class ProductStock implements Serializable {
	public String description = "";
	public int productId;
	public String productName = "";
	public BigDecimal quantity = BigDecimal.ZERO;
	public Vector stockLevels = new Vector();
	public Vector updates = new Vector();
}
