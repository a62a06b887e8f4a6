/*
 * Serializable pair of a BigDecimal desde starting at zero and a nullable Integer intervalo.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class RedondeoPrecios implements Serializable {
	public BigDecimal desde = BigDecimal.ZERO;
	public Integer intervalo;
}
