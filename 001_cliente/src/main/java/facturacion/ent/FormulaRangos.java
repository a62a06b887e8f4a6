/*
 * Named list of Rango entries kept sorted by desde: agregarRango appends and then re-sorts, so
 * insertion order does not matter.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class FormulaRangos implements Serializable {
	public int id;
	public Vector listaRangos = new Vector();
	public String nombre = "";

	public void agregarRango(Rango value) {
		listaRangos.add(value);
		ordenarRangos();
	}

	/** Los rangos en orden de su comienzo. */
	public void ordenarRangos() {
		// Every Rango needs a non-null desde, and the stable sort keeps ranges with equal desde in
		// insertion order.
		listaRangos.sort((a, b) -> ((Rango) a).desde.compareTo(((Rango) b).desde));
	}
}
