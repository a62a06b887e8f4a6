package facturacion.ent;

import java.io.Serializable;

public class ContactItem implements Serializable {
	public String description = "";
	public int id;
	public String shortName = "";
	public int status;
}
