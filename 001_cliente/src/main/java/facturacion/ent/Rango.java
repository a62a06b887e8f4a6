/*
 * Serializable holder of three BigDecimal values, desde, hasta and precio, all starting at zero
 * rather than null.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Rango implements Serializable {
	public BigDecimal desde = BigDecimal.ZERO;
	public BigDecimal hasta = BigDecimal.ZERO;
	public BigDecimal precio = BigDecimal.ZERO;
}
