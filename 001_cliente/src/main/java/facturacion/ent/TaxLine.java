package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class TaxLine implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public int amountMode;
	public String code = "";
	public String description = "";
	public int kind;
	public String name = "";
	public BigDecimal perMille = BigDecimal.ZERO;
	public BigDecimal percent = BigDecimal.ZERO;
	public int taxId;

	public TaxLine() {
	}

	public TaxLine(Tax a0) {
	}

	public void reset() {
	}
}
