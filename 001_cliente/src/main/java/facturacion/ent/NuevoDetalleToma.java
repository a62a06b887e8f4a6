package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class NuevoDetalleToma implements Serializable {
	public int bodegaId;
	public BigDecimal cantidad = BigDecimal.ZERO;
	public int productoId;
	public BigDecimal unitCost = BigDecimal.ZERO;

	/** The counted line: its product and warehouse, the quantity as its first partial count, and its unit cost. */
	public DetalleToma toDetalle() {
		VoucherDetail d = new VoucherDetail();
		d.productId = productoId;
		d.warehouseId = bodegaId;
		d.unitCost = d.cost = unitCost;
		d.addSubQuantity(cantidad);
		return d;
	}
}
