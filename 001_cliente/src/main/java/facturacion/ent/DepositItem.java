/*
 * Serializable deposit source line: an account id and a BigDecimal amount that starts at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class DepositItem implements Serializable {
	public int accountId;
	public BigDecimal amount = BigDecimal.ZERO;
}
