/*
 * Serializable partial quantity with a note; the quantity starts at zero and the note empty.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class SubQuantity implements Serializable {
	public String note = "";
	public BigDecimal quantity = BigDecimal.ZERO;
}
