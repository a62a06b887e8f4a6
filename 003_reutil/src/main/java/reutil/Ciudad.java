/*
 * City record holding its region id. getPorId scans the list and returns the first city with that
 * id, or null.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public class Ciudad implements Serializable {
	public int id;
	public String nombre;
	public int idRegion;

	public Ciudad() {
		reset();
	}

	public void reset() {
		this.id = 0;
		this.nombre = "";
		this.idRegion = 0;
	}
	
	public static Ciudad getPorId(Vector<Ciudad> ciudades, int id) {
		for (Ciudad c : ciudades) {
			if (c.id == id) return c; 
		}
		return null;
	}

	public String toString() {
		return nombre;
	}
}
