package reutil;

import java.io.Serializable;
import java.util.Vector;

public class Concepto implements Serializable {
	public int id;
	public String nombre;
	public String obs;
	public int porDefecto;
	public int inactivo;
	
	public Concepto() {
		reset();
	}

	public void reset() {
		/** Id de la tabla en la base de datos */
    id = 0;
    /** Nombre o título del concepto. Ej: "Recibo de cobros y pagos" */
    nombre = "";
    obs = "";
    porDefecto = 0;
    inactivo = 0;
	}
	
	/**
	 * Linear search that returns the first concept with that id, or null when none matches. An
	 * empty list also gives null.
	 */
	public static Concepto getPorId(Vector<Concepto> elems, int id) {
		for (Concepto c : elems) {
			if (c.id == id)
				return c;
		}
		return null;
	}

	public String toString() {
		return nombre;
	}
}
