package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class DetalleToma implements Serializable {
	public Vector entries = new Vector();
	public BigDecimal newStock = BigDecimal.ZERO;
	public int productId;
	public BigDecimal quantity = BigDecimal.ZERO;
	public BigDecimal stock = BigDecimal.ZERO;
	public Vector subConteos = new Vector();
	public Vector subQuantities = new Vector();
	public int warehouseId;

	public void addSubQuantity(BigDecimal value) {
	}

	public DetalleToma copy() {
		DetalleToma c = new DetalleToma();
		c.entries = new Vector(entries);
		c.newStock = newStock;
		c.productId = productId;
		c.quantity = quantity;
		c.stock = stock;
		c.subConteos = new Vector(subConteos);
		c.subQuantities = new Vector(subQuantities);
		c.warehouseId = warehouseId;
		return c;
	}

	public BigDecimal sumSubQuantities() {
		return BigDecimal.ZERO;
	}
}
