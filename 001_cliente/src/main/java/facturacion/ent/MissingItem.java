package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class MissingItem implements Serializable {
	public int destinationWarehouseId;
	public int itemId;
	public int line;
	public Vector lots = new Vector();
	public String mark = "";
	public BigDecimal missingQuantity = BigDecimal.ZERO;
	public int originWarehouseId;
	public int productId;
	public BigDecimal quantity = BigDecimal.ZERO;
	public int warehouseId;

	/** A stock voucher's lines (VoucherDetail, as the server reads them) as items to assign lots to: product, warehouses, quantity and line;
	 *  or a copy of such items with copies of their lot allocations (LotAssignmentDialog's last saved assignment). */
	public static Vector copyDetails(Vector value) {
		Vector items = new Vector();
		for (Object o : value) {
			MissingItem item = new MissingItem();
			if (o instanceof MissingItem) {
				MissingItem m = (MissingItem) o;
				item.itemId = m.itemId;
				item.productId = m.productId;
				item.originWarehouseId = m.originWarehouseId;
				item.warehouseId = m.warehouseId;
				item.destinationWarehouseId = m.destinationWarehouseId;
				item.quantity = m.quantity;
				item.line = m.line;
				for (Object l : m.lots) {
					LotAllocation a = (LotAllocation) l, c = new LotAllocation();
					c.lotId = a.lotId;
					c.lotNumber = a.lotNumber;
					c.quantity = a.quantity;
					item.lots.add(c);
				}
				items.add(item);
				continue;
			}
			VoucherDetail d = (VoucherDetail) o;
			item.itemId = item.productId = d.productId;
			item.originWarehouseId = item.warehouseId = d.warehouseId;
			item.destinationWarehouseId = d.destinationWarehouseId;
			item.quantity = d.quantity;
			item.line = d.line;
			items.add(item);
		}
		return items;
	}

	/** The quantity assigned to lots. */
	public BigDecimal getAssignedQuantity() {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object o : lots)
			sum = sum.add(((LotAllocation) o).quantity);
		return sum;
	}
}
