package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Cobranza implements Serializable {
	public reutil.Informe details = new reutil.Informe();
	public BigDecimal minimumTotal = BigDecimal.ZERO;
	public BigDecimal normalTotal = BigDecimal.ZERO;
	public String totalMessage = "";

	public boolean requiereAutorizacion() {
		return false;
	}
}
