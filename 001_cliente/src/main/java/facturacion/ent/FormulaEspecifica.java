/*
 * Serializable tax formula made of a base and a variable component, effective from an initial
 * date, for one tax id.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class FormulaEspecifica implements Serializable {
	public BigDecimal compBase = BigDecimal.ZERO;
	public BigDecimal compVariable = BigDecimal.ZERO;
	public reutil.Fecha fechaInicial;
	public int idImpuesto;
}
