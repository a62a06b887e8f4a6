package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Cobranza implements Serializable {
	public reutil.Informe details;
	public String mensaje = "";
	public BigDecimal minimumTotal = BigDecimal.ZERO;
	public BigDecimal normalTotal = BigDecimal.ZERO;
	public String totalMessage = "";
	public BigDecimal totalMinimo = BigDecimal.ZERO;
	public String totalNormal = "";

	public boolean requiereAutorizacion() {
		return false;
	}
}
