package facturacion.ent;

import java.io.Serializable;

public class clsClasificacion implements Serializable {
	public int id;
	public String nombre = "";
}
