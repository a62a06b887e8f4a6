package facturacion.ent;

import java.io.Serializable;

public class Unidad implements Serializable {
	public String code = "";
	public String description = "";
	public int id;
	public int name;
	public String nombre = "";
	public String shortName = "";
}
