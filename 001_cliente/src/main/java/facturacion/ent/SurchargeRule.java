/*
 * Serializable rule giving a surcharge percent for a day type between a start time and an end
 * time.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class SurchargeRule implements Serializable {
	public int dayType;
	public reutil.Hora endTime;
	public BigDecimal percent = BigDecimal.ZERO;
	public reutil.Hora startTime;
}
