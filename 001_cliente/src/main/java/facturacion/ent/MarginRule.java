package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class MarginRule implements Serializable {
	public static final int AT_START = 1;
	public static final int FINAL = 2;
	public static final int START = 3;
	public BigDecimal additionalValue = BigDecimal.ZERO;
	public String codeText = "";
	public BigDecimal extraValue = BigDecimal.ZERO;
	public BigDecimal margin = BigDecimal.ZERO;
	public int marginAccountId;
	public BigDecimal maxDiscount = BigDecimal.ZERO;
	public int position;
	public String text = "";

	public void copy() {
	}
}
