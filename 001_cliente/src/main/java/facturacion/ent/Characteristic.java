package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Characteristic implements Serializable {
	public String code = "";
	public int id;
	public int inactive;
	public String name = "";
	public int type;
	public int valueType;

	public static void idsOf(Vector value) {
	}
}
