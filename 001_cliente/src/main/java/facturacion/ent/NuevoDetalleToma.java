package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class NuevoDetalleToma implements Serializable {
	public int bodegaId;
	public BigDecimal cantidad = BigDecimal.ZERO;
	public int productoId;
	public BigDecimal unitCost = BigDecimal.ZERO;

	/** The count's line: this product, warehouse, quantity and unit cost. */
	public DetalleToma toDetalle() {
		DetalleToma d = new DetalleToma();
		d.productId = productoId;
		d.warehouseId = bodegaId;
		d.quantity = cantidad;
		d.unitCost = unitCost;
		return d;
	}
}
