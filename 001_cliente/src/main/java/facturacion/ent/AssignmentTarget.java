/*
 * Serializable named target whose factor ranges stay sorted by starting quantity, since each added
 * range triggers a re-sort.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class AssignmentTarget implements Serializable {
	public int id;
	public String name = "";
	public Vector ranges = new Vector();
	public Vector tiers = new Vector();

	public void addRange(FactorRange value) {
		ranges.add(value);
		sortRanges();
	}

	public String toString() {
		return name;
	}

	/** By quantity, so the table rows follow the list. */
	public void sortRanges() {
		// The sort is stable, so ranges with the same starting quantity keep their insertion
		// order.
		ranges.sort((a, b) -> ((FactorRange) a).fromQuantity.compareTo(((FactorRange) b).fromQuantity));
	}
}
