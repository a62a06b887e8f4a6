/*
 * Serializable characteristic with code, name, value type and inactive flag, plus a helper that
 * lists ids.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Characteristic implements Serializable {
	public String code = "";
	public int id;
	public int inactive;
	public String name = "";
	public int valueType;

	/** The ids (Integer) of the given characteristics, in order. */
	public static Vector idsOf(Vector value) {
		// A new Vector on each call; every input element must be a Characteristic or the cast
		// fails.
		Vector ids = new Vector();
		for (int i = 0; i < value.size(); i++)
			ids.add(Integer.valueOf(((Characteristic) value.get(i)).id));
		return ids;
	}
}
