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

	public DispatchGuideLine() {
	}

	/** The sale a guide dispatches (Despacho a Cliente, VENTA YA FACTURADA), as the guide's one reference: its id, number, type and date. */
	public DispatchGuideLine(Invoice sale) {
		id = sale.id;
		number = sale.number;
		type = documentType = sale.documentType;
		date = sale.date;
	}

	/** The keys (number and type) of the guides a document bills, as the guide pickers exclude them; invoiced as their state ("Queda facturada?"). */
	public static Vector toKeys(Vector value) {
		Vector v = new Vector();
		for (Object o : value) {
			CreditNote c = new CreditNote(((DispatchGuideLine) o).id, ((DispatchGuideLine) o).number, ((DispatchGuideLine) o).type);
			c.state = ((DispatchGuideLine) o).invoiced;
			v.add(c);
		}
		return v;
	}
}
