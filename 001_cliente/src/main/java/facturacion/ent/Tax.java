package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Tax implements Serializable {
	// its type and kind: 0 additional (a percentage), 1 specific (an amount), as the tax tables show them (ImpuestosDialog)
	public static final int ADDITIONAL = 0;
	public static final int AMOUNT = 1;
	public static final int ESPECIFICO = 1;
	public static final int PERCENT = 0;
	public static final int SPECIFIC = 1;
	public static final int TIPO_ADICIONAL = 0;
	public String code = "";
	public String description = "";
	public int exempt;
	public int fiscalCredit;
	public int id;
	public int inactive;
	public int kind;
	public String label = "";
	public String name = "";
	public BigDecimal rate = BigDecimal.ZERO;
	public String siiCode = "";
	public int type;

	public String getName() {
		return name;
	}
}
