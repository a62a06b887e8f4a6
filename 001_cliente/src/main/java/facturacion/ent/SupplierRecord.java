package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class SupplierRecord implements Serializable {
	public Vector contacts = new Vector();
	public String lastDocs = "";
	public Supplier2 supplier;
}
