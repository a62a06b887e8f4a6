/*
 * Serializable document-wide surcharge; Invoice.process applies those with process 1, by percent
 * when positive, otherwise by amount.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class GlobalSurcharge implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public int conceptId;
	public String observation = "";
	public BigDecimal percent = BigDecimal.ZERO;
	public int process;
}
