package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Cobranza implements Serializable {
	public reutil.Informe details = new reutil.Informe();
	public BigDecimal minimumTotal = BigDecimal.ZERO;
	public BigDecimal normalTotal = BigDecimal.ZERO;
	public String totalMessage = "";

	/** Hay productos con stock faltante: el informe de detalles trae una fila por cada uno. */
	public boolean hayFaltantes() {
		return details != null && details.size() > 0;
	}

	/** Hay líneas bajo su precio permitido (detalles) o un total bajo el mínimo (mensaje). */
	public boolean requiereAutorizacion() {
		return hayFaltantes() || (totalMessage != null && totalMessage.length() > 0);
	}
}
