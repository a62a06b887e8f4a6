/*
 * Factoring operation over invoice lines (FactoringDetail). montoDoctos stays equal to the sum of
 * their montoCesion only while lines change through addLine and removeLine. collectIds and
 * findLine look lines up by facturaId.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class FactoringOperation implements Serializable {
	public String codigoInterno = "";
	public String contacto = "";
	public String direccionFactoring = "";
	public String emailContacto = "";
	public String emailFactoring = "";
	public reutil.Fecha fecha;
	public String fonoContacto = "";
	public long gastos;
	public int id;
	public Vector lines = new Vector();
	public long montoCobrar;
	public long montoDoctos;
	public int numeroOperacion;
	public String observaciones = "";
	public int proveedorId;
	public int reciboConfirmado;

	public void addLine(FactoringDetail value) {
		lines.add(value);
		montoDoctos += value.montoCesion;
	}

	public Vector collectIds() {
		Vector ids = new Vector();
		for (Object o : lines)
			ids.add(((FactoringDetail) o).facturaId);
		return ids;
	}

	public Object findLine(int value) {
		for (Object o : lines)
			if (((FactoringDetail) o).facturaId == value) return o;
		// Returns the first line with that facturaId, or null when none matches or lines is empty.
		return null;
	}

	public void removeLine(int value) {
		// Takes a position, unlike findLine, which takes a facturaId; the removed line's
		// montoCesion comes off the total, and an index out of range throws.
		montoDoctos -= ((FactoringDetail) lines.remove(value)).montoCesion;
	}
}
