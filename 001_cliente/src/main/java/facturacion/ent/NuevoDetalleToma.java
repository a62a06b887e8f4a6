package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class NuevoDetalleToma implements Serializable {
	public int bodegaId;
	public BigDecimal cantidad = BigDecimal.ZERO;
	public int productoId;
	public BigDecimal unitCost = BigDecimal.ZERO;

	public Detalle toDetalle() {
		return null;
	}
}
