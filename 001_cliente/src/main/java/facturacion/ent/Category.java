package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Category implements Serializable {
	public Vector children = new Vector();
	public int classificationId;
	public String code = "";
	public int id;
	public String name = "";
	public String nombre = "";
	public Vector subcategories = new Vector();

	public static Category findById(Vector a0, int a1) {
		return null;
	}
}
