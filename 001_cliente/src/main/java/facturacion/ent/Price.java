package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Price implements Serializable {
	public BigDecimal amountDiscount = BigDecimal.ZERO;
	public BigDecimal discount = BigDecimal.ZERO;
	public BigDecimal gross = BigDecimal.ZERO;
	public BigDecimal net = BigDecimal.ZERO;
	public BigDecimal percentDiscount = BigDecimal.ZERO;
	public BigDecimal unitPrice = BigDecimal.ZERO;

	public void round() {
	}
}
