/*
 * Serializable correction record: header fields plus a Vector of CorrectionDetail lines that the
 * add, remove and get methods work on directly; getDetails returns that same Vector, not a copy.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Correccion implements Serializable {
	public reutil.Fecha date;
	public Vector details = new Vector();
	public int estado;
	public int id;
	public int numRevisiones;
	public int number;
	public String observations = "";
	public int orderNumber;
	public int revision;
	public int status;
	public String title = "";
	public String user = "";

	public void addDetail(CorrectionDetail value) {
		details.add(value);
	}

	public Vector getDetails() {
		return details;
	}

	/**
	 * Product ids in list order with duplicates kept; an element that is not a CorrectionDetail
	 * makes the cast throw.
	 */
	public Vector getProductIds() {
		Vector v = new Vector();
		for (Object d : details) v.add(((CorrectionDetail) d).productId);
		return v;
	}

	public void removeDetail(int value) {
		// Vector.remove(int) removes by position, and an index out of range throws.
		details.remove(value);
	}
}
