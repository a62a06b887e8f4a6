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
	}

	public void normalize() {
	}
}
