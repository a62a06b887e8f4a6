package facturacion.ent;

import java.io.Serializable;

public class PlaceType implements Serializable {
	public int id;
	public String name = "";
}
