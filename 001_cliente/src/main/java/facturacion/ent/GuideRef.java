package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class GuideRef implements Serializable {
	public int invoiced;
	public int number;
	public int type;

	public static Vector toDocRefs(Vector value) {
		Vector r = new Vector();
		for (Object o : value) r.add(new DocRef(((GuideRef) o).number, ((GuideRef) o).type));
		return r;
	}
}
