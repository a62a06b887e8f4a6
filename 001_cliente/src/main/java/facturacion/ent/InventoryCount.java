/*
 * Serializable inventory count whose details vector holds DetalleToma rows. getDetails and
 * getDetalles return that same live vector rather than a copy, so edits through them change the
 * count directly.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class InventoryCount implements Serializable {
	public int annulled;
	public int bodegueroId;
	public Vector details = new Vector();
	public reutil.Fecha fecha;
	public int id;
	public int keeperId;
	public int lastRevision;
	public reutil.Fecha lastRevisionDate;
	public String notes = "";
	public int number;
	public String observaciones = "";
	public reutil.Fecha registrationDate;
	public int revision;
	public String title = "";
	public long uniqueKey;
	public String userName = "";

	/** Adds to the quantity of detail a0 (counted from 1). */
	public void addCantidad(int a0, BigDecimal a1) {
		// One-based, unlike indexOf, removeDetalle and setDetalle, which use zero-based positions;
		// a position from indexOf must be passed plus one, and 0 throws.
		DetalleToma d = (DetalleToma) details.get(a0 - 1);
		// BigDecimal is immutable, so the sum must be stored back into the row; for example, 3
		// plus 2.5 leaves quantity at 5.5.
		d.quantity = d.quantity.add(a1);
	}

	public void addDetalle(DetalleToma value) {
		details.add(value);
	}

	public Vector getDetails() {
		return details;
	}

	public Vector getDetalles() {
		return details;
	}

	public int indexOf(int a0, int a1) {
		for (int i = 0; i < details.size(); i++) {
			DetalleToma d = (DetalleToma) details.get(i);
			// Returns the first row matching both product and warehouse; -1 means none, so check
			// it before passing it to removeDetalle or setDetalle.
			if (d.productId == a0 && d.warehouseId == a1) return i;
		}
		return -1;
	}

	public void removeDetalle(int value) {
		details.remove(value);
	}

	public void setDetalle(DetalleToma a0, int a1) {
		details.set(a1, a0);
	}
}
