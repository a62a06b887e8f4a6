package facturacion.ent;

import java.io.Serializable;

public class TransportMedium implements Serializable {
	public int id;
	public String name = "";
}
