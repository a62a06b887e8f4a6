/*
 * Serializable holder of two int constants, HAS_PAYMENTS 1 and SHARED_PAYMENT 2, with no instance
 * state.
 */
package facturacion.ent;

import java.io.Serializable;

public class PaymentStatus implements Serializable {
	public static final int HAS_PAYMENTS = 1;
	public static final int SHARED_PAYMENT = 2;
}
