/*
 * Named rule whose Vector of MarginRange is sorted by ascending margin each time a range goes
 * through addRange.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class MarginRule2 implements Serializable {
	public int active;
	public int id;
	public String name = "";
	public String notes = "";
	public String obs = "";
	public Vector ranges = new Vector();

	public void addRange(MarginRange value) {
		ranges.add(value);
		normalize();
	}

	/** The ranges in order of margin. */
	public void normalize() {
		// The sort is stable, so equal margins keep their insertion order. Direct edits to ranges
		// stay unsorted until this method is called.
		ranges.sort((a, b) -> ((MarginRange) a).margin.compareTo(((MarginRange) b).margin));
	}
}
