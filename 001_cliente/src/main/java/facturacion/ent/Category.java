/*
 * Serializable category with code, name and classification id, and two raw Vectors, children and
 * subcategories.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Category implements Serializable {
	public Vector children = new Vector();
	public int classificationId;
	public String code = "";
	public int id;
	public String name = "";
	public Vector subcategories = new Vector();

	public String toString() {
		return name;
	}

	/**
	 * Linear search by id that returns the first match or null; every element must be a Category,
	 * and a null list throws.
	 */
	public static Category findById(Vector list, int id) {
		for (int i = 0; i < list.size(); i++) {
			Category item = (Category) list.get(i);
			if (item.id == id) return item;
		}
		return null;
	}
}
