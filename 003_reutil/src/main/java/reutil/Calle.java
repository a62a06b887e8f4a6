/*
 * Street record with an id, a name and its list of segments. validar reformats the name with
 * Util.formatear and then asks each segment to validate itself in list order.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public class Calle implements Serializable {
	public int id;
	public String nombre;
	public Vector<TramoCalle> tramos;
	
	public Calle() {
		reset();
	}
	
	public Calle(int id, String nombre) {
		reset();
		this.id = id;
		this.nombre = nombre;
	}

	public void reset() {
		this.id = 0;
		this.nombre = "";
		this.tramos = new Vector<TramoCalle>();
	}
	
	public void validar() {
		nombre = Util.formatear(nombre);
		for (int i = 0; i < tramos.size(); i++) {
			TramoCalle tramo = tramos.get(i);
			tramo.validar();
		}

	}
	
	public String toString() {
		return nombre;
	}
}
