/*
 * Serializable line of a payment against one document: two type codes, a number, an issue date and
 * three amounts, each starting at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class PaymentLine implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public int docType;
	public int documentType;
	public reutil.Fecha issueDate;
	public int number;
	public BigDecimal paidAmount = BigDecimal.ZERO;
	public BigDecimal payment = BigDecimal.ZERO;
}
