package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Retencion implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public String code = "";
	public int codigoSii;
	public String ivaRetenido = "";
	public int manualAmount;
	public String name = "";
	public BigDecimal rate = BigDecimal.ZERO;

	public Retencion() {
	}

	public Retencion(Retention a0) {
		if (a0 == null) return;
		name = a0.name;
	}

	public Retencion copy() {
		Retencion c = new Retencion();
		c.amount = amount;
		c.code = code;
		c.codigoSii = codigoSii;
		c.ivaRetenido = ivaRetenido;
		c.manualAmount = manualAmount;
		c.name = name;
		c.rate = rate;
		return c;
	}
}
