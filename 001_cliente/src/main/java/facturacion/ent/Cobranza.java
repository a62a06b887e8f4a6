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

	/** Some line's price or the document's total is outside what the seller may give: one detail row per such line, or a total message. */
	public boolean requiereAutorizacion() {
		return (details != null && details.size() > 0) || totalMessage.length() != 0;
	}
}
