/*
 * Serializable cylinder record with an id, a status and a BigDecimal measure that starts at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Cylinder implements Serializable {
	public int id;
	public BigDecimal measure = BigDecimal.ZERO;
	public int status;
	public String z = "";
}
