package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class AssignmentTarget implements Serializable {
	public int id;
	public String name = "";
	public Vector ranges = new Vector();
	public Vector tiers = new Vector();

	public void addRange(FactorRange value) {
	}

	public void sortRanges() {
	}
}
