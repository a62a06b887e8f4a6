package facturacion.ent;

import java.io.Serializable;

public class Cylinder implements Serializable {
	public int id;
	public String measure = "";
	public int status;
	public Integer teeth;
	public String z = "";
}
