/*
 * A payment medium as a code and description, built from a fixed table. getAll makes fresh objects
 * on each call, and findByCode searches them.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class MedioPago implements Serializable {
	public String code = "";
	public String description = "";

	/** The payment media and their names, as the payment windows' type buttons show them. */
	static final String[][] MEDIOS = {{"EF", "Efectivo"}, {"CH", "Cheque"}, {"VV", "Vale Vista"}, {"TC", "Tarjeta Crédito"},
			{"TD", "Tarjeta Débito"}, {"TR", "Transferencia"}, {"DEF", "Depósito Efectivo"}, {"DE", "Descuento/NC"}, {"OT", "Otro"}};

	/**
	 * Matching is exact and case-sensitive; an unknown or null code returns null.
	 */
	public static MedioPago findByCode(String value) {
		for (Object o : getAll())
			if (((MedioPago) o).code.equals(value)) return (MedioPago) o;
		return null;
	}

	public static Vector getAll() {
		Vector v = new Vector();
		// The list keeps the table's order, one new object per row.
		for (String[] m : MEDIOS) {
			MedioPago p = new MedioPago();
			p.code = m[0];
			p.description = m[1];
			v.add(p);
		}
		return v;
	}

	/**
	 * Prints as its description, not its code.
	 */
	public String toString() {
		return description;
	}
}
