package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class DocumentLink implements Serializable {
	public int number;

	public static Vector ofType(String a0, int a1) {
		return new Vector();
	}
}
