/*
 * Serializable guide holding a Vector of GuideLine entries. addDetail and removeDetail change the
 * lines and then call recalculate, so totalKilos matches the lines only when changes go through
 * those two methods. getDetails, getItems and getLines all return the same live Vector.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class ReceptionGuide implements Serializable {
	public int clientId;
	public reutil.Fecha date;
	public int documentType;
	public reutil.Fecha issueDate;
	public Vector lines = new Vector();
	public String notes = "";
	public int number;
	public int reprocess;
	public int roomId;
	public int staffClothing;
	public BigDecimal totalKilos = BigDecimal.ZERO;
	public int type;
	public int voided;
	public int worked;

	public void addDetail(GuideLine value) {
		lines.add(value);
		recalculate();
	}

	/** Each line's kilos (quantity by unit kilos) and the guide's total, as the server gives a guide read back. */
	public void recalculate() {
		// Resets the total first, so repeated calls do not add the lines' kilos twice.
		totalKilos = BigDecimal.ZERO;
		for (Object o : lines) {
			GuideLine l = (GuideLine) o;
			// For example, quantity 3 by unitKilos 2.5 gives 7.5, and two such lines make the
			// guide's totalKilos 15.0.
			l.totalKilos = l.quantity.multiply(l.unitKilos);
			totalKilos = totalKilos.add(l.totalKilos);
		}
	}

	/**
	 * Returns true at the first line with this product id, and false for an empty guide.
	 */
	public boolean containsProduct(int value) {
		for (Object o : lines)
			if (((GuideLine) o).productId == value) return true;
		return false;
	}

	/**
	 * Index into lines; the cast expects every entry to be a GuideLine.
	 */
	public GuideLine getDetail(int value) {
		return (GuideLine) lines.get(value);
	}

	public Vector getDetails() {
		return lines;
	}

	public Vector getItems() {
		return lines;
	}

	/** Alguna línea tiene cantidad entregada. */
	public boolean hasDeliveredQuantity() {
		for (Object o : lines)
			if (((GuideLine) o).deliveredQuantity.signum() > 0) return true;
		return false;
	}

	/** Alguna línea tiene cantidad para reproceso. */
	public boolean hasReprocessQuantity() {
		for (Object o : lines)
			if (((GuideLine) o).reprocessQuantity.signum() > 0) return true;
		return false;
	}

	public Vector getLines() {
		return lines;
	}

	public void removeDetail(int value) {
		lines.remove(value);
		recalculate();
	}
}
