/*
 * Serializable pairing of a cost center id with a quantity that starts at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class DetailLine implements Serializable {
	public int costCenterId;
	public BigDecimal quantity = BigDecimal.ZERO;
}
