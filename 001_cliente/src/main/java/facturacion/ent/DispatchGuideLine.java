package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class DispatchGuideLine implements Serializable {
	public reutil.Fecha date;
	public int documentSubtype;
	public int documentType;
	public int fullyInvoiced;
	public int id;
	public int invoiced;
	public int number;
	public int type;

	public static Vector referencesOf(Vector value) {
		return new Vector();
	}

	public static Vector referencesOf(String value) {
		return new Vector();
	}

	public static Vector toKeys(Vector value) {
		return new Vector();
	}
}
