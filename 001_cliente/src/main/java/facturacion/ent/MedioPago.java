package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class MedioPago implements Serializable {
	public String code = "";
	public String description = "";

	public static MedioPago findByCode(String value) {
		return null;
	}

	public static Vector getAll() {
		return new Vector();
	}
}
