/*
 * Serializable pair of a margin and its commission, both starting at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class MarginRange implements Serializable {
	public BigDecimal commission = BigDecimal.ZERO;
	public BigDecimal margin = BigDecimal.ZERO;
}
