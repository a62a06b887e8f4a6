package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

/** Lo que el servidor revisa de una línea de documento (stock y precio): su producto, cantidad, precio y total con el descuento, y si su precio se pondera por cantidad (PxC). */
public class DetalleSolicitud implements Serializable {
	public int productId;
	public BigDecimal quantity = BigDecimal.ZERO;
	public BigDecimal unitPrice = BigDecimal.ZERO;
	public BigDecimal total = BigDecimal.ZERO;
	public boolean pxc = true;

	public DetalleSolicitud() {
	}

	public DetalleSolicitud(DocumentLine l) {
		productId = Product2.isAdjustment(l.lineType) ? 0 : l.productId; // a discount or surcharge names its catalog record, no product
		quantity = l.quantity;
		unitPrice = l.unitPrice;
		total = l.countedTotal();
	}
}
