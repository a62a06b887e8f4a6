/*
 * Serializable quotation request: header fields for its cost center, warehouse and dates, a Totals
 * object, and a Vector of lines. The line methods append, replace by position or remove by index,
 * and none of them touches totals. getDetails and getLines return that same Vector, so a change
 * made through one is seen through the other.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Quotation implements Serializable {
	public String categoryCode = "";
	public int categoryId;
	public reutil.Fecha closeDate;
	public int costCenterCode;
	public String costCenterDescription = "";
	public int costCenterId;
	public String costCenterName = "";
	public String costCenterProduct = "";
	public reutil.Fecha deliveryDate;
	public String deliveryPlace = "";
	public String deliveryTerms = "";
	public reutil.Fecha dueDate;
	public int immediate;
	public int immediateDelivery;
	public reutil.Fecha issueDate;
	/**
	 * Holds QuotationDetail and plain DocumentLine entries alike, because setDetail and setLine
	 * both write into it.
	 */
	public Vector lines = new Vector();
	public String notes = "";
	public int number;
	public String paymentTerms = "";
	public String placedIn = "";
	public int status;
	public Totals totals = new Totals();
	public int warehouseCode;
	public String warehouseDescription = "";
	public int warehouseId;
	public String warehouseLocation = "";
	public String warehouseName = "";

	public void addDetail(QuotationDetail value) {
		lines.add(value);
	}

	public Vector getDetails() {
		return lines;
	}

	public Vector getLines() {
		return lines;
	}

	/** A quotation request's states as the request list filters by them: 1 with no related document yet, 2 with one (its invoices). */
	public static Vector getStates() {
		return new Vector(java.util.List.of(new reutil.Estado(1, "Pendiente"), new reutil.Estado(2, "Facturada")));
	}

	/**
	 * Removes by index with Vector.remove(int) and shifts later lines down; an index outside
	 * 0..size-1 throws ArrayIndexOutOfBoundsException.
	 */
	public void removeDetail(int value) {
		lines.remove(value);
	}

	/**
	 * Replaces the entry at position a1 and does not append, so a1 must already be within range.
	 */
	public void setDetail(QuotationDetail a0, int a1) {
		lines.set(a1, a0);
	}

	public void setLine(DocumentLine a0, int a1) {
		lines.set(a1, a0);
	}
}
