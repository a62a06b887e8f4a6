package facturacion.ent;

import java.io.Serializable;

public class ReceiverInfo implements Serializable {
	public int clientCode;
	public int id;
	public String name = "";
	public String rut = "";
}
