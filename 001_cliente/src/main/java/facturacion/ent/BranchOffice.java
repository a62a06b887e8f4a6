package facturacion.ent;

import java.io.Serializable;

public class BranchOffice implements Serializable {
	public String direccion = "";
	public int id;
	public String nombre = "";
}
