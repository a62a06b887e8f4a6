package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class MissingItem implements Serializable {
	public int destinationWarehouseId;
	public int itemId;
	public Vector lots = new Vector();
	public String mark = "";
	public BigDecimal missingQuantity = BigDecimal.ZERO;
	public int originWarehouseId;
	public int productId;
	public BigDecimal quantity = BigDecimal.ZERO;
	public int warehouseId;

	public static Vector copyDetails(Vector value) {
		return new Vector();
	}

	/** The quantity assigned to lots. */
	public BigDecimal getAssignedQuantity() {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object o : lots)
			sum = sum.add(((LotAllocation) o).quantity);
		return sum;
	}
}
