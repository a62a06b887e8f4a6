package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class GuideRef implements Serializable {
	public int invoiced;
	public int number;
	public int type;

	public static Vector toDocRefs(Vector value) {
		return new Vector();
	}
}
