package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Tax implements Serializable {
	public static final int ADDITIONAL = 2;
	public static final int AMOUNT = 3;
	public static final int ESPECIFICO = 3;
	public static final int PERCENT = 2;
	public static final int SPECIFIC = 3;
	public static final int TIPO_ADICIONAL = 2;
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
