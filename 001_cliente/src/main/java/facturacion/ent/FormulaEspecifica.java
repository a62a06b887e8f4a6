package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class FormulaEspecifica implements Serializable {
	public BigDecimal compBase = BigDecimal.ZERO;
	public String compVariable = "";
	public String fechaInicial = "";
	public int idImpuesto;
}
