package facturacion.ent;

import java.io.Serializable;

public class FormulaEspecifica implements Serializable {
	public String compBase = "";
	public String compVariable = "";
	public String fechaInicial = "";
	public int idImpuesto;
}
