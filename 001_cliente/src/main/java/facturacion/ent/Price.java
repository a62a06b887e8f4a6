/*
 * Serializable set of six price amounts, each starting at zero. round sets five of them to the
 * price decimals and leaves percentDiscount at its own scale.
 */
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

	/** Its amounts at the prices' decimals (DocumentTypes.DECIMALES_PRECIO). */
	public void round() {
		// HALF_UP rounds ties away from zero: at two decimals, 1.005 becomes 1.01 and -1.005
		// becomes -1.01.
		java.math.RoundingMode r = java.math.RoundingMode.HALF_UP;
		int n = DocumentTypes.DECIMALES_PRECIO;
		// setScale returns a new BigDecimal, so each field has to be reassigned; a shorter scale
		// is padded, so 3.5 at two decimals becomes 3.50.
		unitPrice = unitPrice.setScale(n, r); net = net.setScale(n, r); gross = gross.setScale(n, r);
		discount = discount.setScale(n, r); amountDiscount = amountDiscount.setScale(n, r);
	}
}
