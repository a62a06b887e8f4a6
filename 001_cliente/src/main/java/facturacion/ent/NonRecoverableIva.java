/*
 * Serializable holder of a single amount, starting at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class NonRecoverableIva implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
}
