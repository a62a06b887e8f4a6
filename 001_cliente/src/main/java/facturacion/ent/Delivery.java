package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Delivery implements Serializable {
	public static final String AFTERNOON = "AFTERNOON";
	public static final String MORNING = "MORNING";
	public int branchId;
	public int clientId;
	public Vector days = new Vector();
	public int id;
	public Vector lines = new Vector();
	public String note = "";
	public int priceListId;
	public String registeredAt = "";
	public String shift = "";
	public int taxIncluded;
	public Totals totals = new Totals();
	public String userName = "";

	public void addLine(DocumentLine value) {
		lines.add(value);
	}

	public Vector getLines() {
		return lines;
	}

	/** Once inserted: who registered it and when, as the server records them. */
	public void markSaved() {
		userName = facturacion.app.AppContext.Session.nick;
		registeredAt = new reutil.Fecha() + " " + new reutil.Hora();
	}

	public void removeLine(int value) {
		lines.remove(value);
	}

	public void setLine(DocumentLine a0, int a1) {
		lines.set(a1, a0);
	}
}
