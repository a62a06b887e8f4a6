package facturacion.ent;

import java.io.Serializable;

public class FormulaEspecifica implements Serializable {
	public String compBase = "";
	public String compVariable = "";
	public reutil.Fecha fechaInicial;
	public int idImpuesto;
}
