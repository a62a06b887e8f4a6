package facturacion.ent;

import java.io.Serializable;

public class Rubro implements Serializable {
	public int id;
	public String nombre = "";
}
