/*
 * Serializable wrapper that holds only a payment id, which is zero until set.
 */
package facturacion.ent;

import java.io.Serializable;

public class PaymentRef implements Serializable {
	public int paymentId;
}
