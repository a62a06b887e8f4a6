package facturacion.ent;

import java.io.Serializable;

public class FormulaEspecifica implements Serializable {
	public java.math.BigDecimal compBase;
	public java.math.BigDecimal compVariable;
	public reutil.Fecha fechaInicial;
	public int idImpuesto;
}
