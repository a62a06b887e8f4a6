/*
 * Serializable share of a payment assigned to a document or debt, with the amount defaulting to
 * zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class PaymentAllocation implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public int debtId;
	public int debtKey;
	public int documentId;
	public int invoiceId;
}
