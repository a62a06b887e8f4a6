/*
 * Serializable holder of a single name, empty until set.
 */
package facturacion.ent;

import java.io.Serializable;

public class PaymentType implements Serializable {
	public String name = "";

}
