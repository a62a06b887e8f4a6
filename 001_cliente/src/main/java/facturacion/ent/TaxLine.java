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
		if (a0 == null) return;
		code = a0.code;
		description = a0.description;
		kind = a0.kind;
		name = a0.name;
		taxId = a0.id;
		// a specific tax is an amount a unit, an additional one a percentage
		if (a0.kind == Tax.SPECIFIC) amount = a0.rate;
		else percent = a0.rate;
	}

	/** The tax stays on the line with no rate nor amount. */
	public void reset() {
		amount = percent = perMille = BigDecimal.ZERO;
	}
}
