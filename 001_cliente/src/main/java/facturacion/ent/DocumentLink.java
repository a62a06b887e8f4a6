package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class DocumentLink implements Serializable {
	public int number;

	/** The documents of type a1 among a document's links (their keys: DocRef or CreditNote), by number. */
	public static Vector ofType(Vector a0, int a1) {
		Vector v = new Vector();
		for (Object o : a0) {
			DocumentLink l = new DocumentLink();
			if (o instanceof DocRef && ((DocRef) o).type == a1) l.number = (int) ((DocRef) o).number;
			else if (o instanceof CreditNote && ((CreditNote) o).type == a1) l.number = (int) ((CreditNote) o).number;
			else continue;
			v.add(l);
		}
		return v;
	}
}
