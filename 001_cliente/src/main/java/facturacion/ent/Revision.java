/*
 * Serializable revision holding CorrectionDetail entries in detalles. agregarDetalle appends,
 * quitarDetalle removes by index and getDetalles returns the live Vector.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Revision implements Serializable {
	public Vector detalles = new Vector();
	public reutil.Fecha fecha;
	public int id;
	public int numero;
	public String usuario = "";

	public void agregarDetalle(CorrectionDetail value) {
		detalles.add(value);
	}

	public Vector getDetalles() {
		return detalles;
	}

	/**
	 * Returns one product id per entry, in detail order, keeping duplicates.
	 */
	public Vector getIdsProductos() {
		Vector ids = new Vector();
		for (Object o : detalles) ids.add(((CorrectionDetail) o).productId);
		return ids;
	}

	public void quitarDetalle(int value) {
		detalles.remove(value);
	}
}
