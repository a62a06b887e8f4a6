/*
 * Serializable surcharge on a detail line: a concept id, an amount and a percent that both start
 * at zero, int codes for amount type, unit type and process, and an observation.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class DetailSurcharge implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public int amountType;
	public int conceptId;
	public String observation = "";
	public BigDecimal percent = BigDecimal.ZERO;
	public int process;
	public int unitType;
}
