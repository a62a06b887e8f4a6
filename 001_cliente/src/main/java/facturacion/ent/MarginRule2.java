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
	}

	public void normalize() {
	}
}
