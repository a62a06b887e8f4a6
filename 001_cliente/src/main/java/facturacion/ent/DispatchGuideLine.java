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

	/** The keys (number and type) of the guides a document bills, as the guide pickers exclude them. */
	public static Vector toKeys(Vector value) {
		Vector v = new Vector();
		for (Object o : value) v.add(new CreditNote(((DispatchGuideLine) o).id, ((DispatchGuideLine) o).number, ((DispatchGuideLine) o).type));
		return v;
	}
}
