package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class DispatchConfig implements Serializable {
	public String documentKinds = "";
	public Vector pendingGuides = new Vector();
	public int pricesWithTax;
	public int stockMode;
}
