/*
 * Factoring operation whose items vector and montoDoctos total are kept in step by addItem and
 * removeItem, which adjust the total by each item's amount; changing items directly leaves
 * montoDoctos stale.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Factoring implements Serializable {
	public String codigoInterno = "";
	public reutil.Fecha fecha;
	public long gastos;
	public int id;
	public Vector items = new Vector();
	public long montoCobrar;
	public long montoDoctos;
	public int nroOperacion;
	public String observaciones = "";
	public int proveedorId;
	public int reciboTerminado;

	public void addItem(FactoringItem value) {
		items.add(value);
		// longValue drops any fraction, so an amount of 100.75 adds 100.
		montoDoctos += value.monto.longValue();
	}

	public Object findItem(int value) {
		for (Object o : items)
			if (((FactoringItem) o).pagoId == value) return o;
		return null;
	}

	public void removeItem(int value) {
		// Takes a position rather than a pagoId; the removed item's truncated amount is
		// subtracted, and an index out of range throws.
		montoDoctos -= ((FactoringItem) items.remove(value)).monto.longValue();
	}

	public boolean tieneDesechados() {
		for (Object o : items)
			if (((FactoringItem) o).desechoId > 0) return true;
		return false;
	}
}
