package facturacion.ent;

import java.io.Serializable;

public class ContactMode implements Serializable {
	public int id;
	public String name = "";
}
