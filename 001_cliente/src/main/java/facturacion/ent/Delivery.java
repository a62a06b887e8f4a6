package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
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
		recalculate();
	}

	public Vector getLines() {
		return lines;
	}

	/** Once inserted: who registered it and when, as the server records them. */
	public void markSaved() {
		userName = facturacion.app.AppContext.Session.nick;
		registeredAt = new reutil.Fecha() + " " + new reutil.Hora();
	}

	/** Each product line's total (quantity by price less its discount) and the delivery's total, their sum: the prices are net, as the list of deliveries sums them. */
	public void recalculate() {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object o : lines) {
			DocumentLine l = (DocumentLine) o;
			if (Product2.isItem(l.lineType)) l.total = l.computeTotal();
			sum = sum.add(l.total);
		}
		totals.net = totals.total = sum;
	}

	public void removeLine(int value) {
		lines.remove(value);
		recalculate();
	}

	public void setLine(DocumentLine a0, int a1) {
		lines.set(a1, a0);
		recalculate();
	}
}
