package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class CommissionRule implements Serializable {
	public int active;
	public int id;
	public String name = "";
	public String notes = "";
	public Vector ranges = new Vector();

	public void addRange(CommissionRange value) {
		ranges.add(value);
		normalize();
	}

	/** By discount limit, so the table rows follow the list. */
	public void normalize() {
		ranges.sort((a, b) -> ((CommissionRange) a).discount.compareTo(((CommissionRange) b).discount));
	}
}
