/*
 * Commune record holding its city id and that city's region id. getPorId scans the list and
 * returns the first commune with that id, or null.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public class Comuna implements Serializable {
	public int id;
	public String nombre;
	public int idCiudad;
	public int idRegion; // la región de su ciudad

	public Comuna() {
		reset();
	}

	public void reset() {
		this.id = 0;
		this.nombre = "";
		this.idCiudad = 0;
		this.idRegion = 0;
	}
	
	public static Comuna getPorId(Vector<Comuna> comunas, int id) {
		for (Comuna c : comunas) {
			if (c.id == id) return c; 
		}
		return null;
	}

	public String toString() {
		return nombre;
	}
}
