/*
 * Serializable document reference with static helpers that count or remove references by their
 * type string.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Anulacion implements Serializable {
	public int code;
	public reutil.Fecha date;
	public String docType = "";
	public String docTypeCode = "";
	public String documentCode = "";
	public String folio = "";
	public int idDocumento;
	public String number = "";
	public int numero;
	public String reason = "";
	public int tipo;
	public String type = "";

	/**
	 * Every element must be an Anulacion; a null type throws once the list has entries.
	 */
	public static int countWithType(Vector references, String type) {
		int n = 0;
		for (Object o : references)
			if (type.equals(((Anulacion) o).type)) n++;
		return n;
	}

	/** Quita de references las referencias del tipo dado (p.ej. 801, orden de compra). */
	public static void quitarTipo(Vector references, int type) {
		// Walks backward so each removal leaves the unvisited indexes in place.
		for (int i = references.size() - 1; i >= 0; i--)
			if (references.get(i) instanceof Anulacion && ("" + type).equals(((Anulacion) references.get(i)).type)) references.remove(i);
	}
}
