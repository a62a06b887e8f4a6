/*
 * Serializable pair of a Balance, which starts null, and a total that starts at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Summary implements Serializable {
	public Balance balance;
	public BigDecimal total = BigDecimal.ZERO;
}
