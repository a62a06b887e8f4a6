package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Boleta implements Serializable {
	public int accountId;
	public reutil.Fecha accountingDate;
	public int branchId;
	public String comment = "";
	public int conceptId;
	public String description = "";
	public Vector detalles = new Vector();
	public reutil.Fecha fechaContable;
	public reutil.Fecha fechaEmision;
	public int fundsId;
	public int idConcepto;
	public int idPeriodo;
	public int idRendicion;
	public long impuesto;
	public long liquido;
	public int number;
	public int supplierId;
	public BigDecimal tasaImpuesto = DocumentTypes.honorariosRate;
	public int tipoDocumento;
	public long total;
	public int type;

	/** The window reads the totals right after adding, removing or replacing a detail: each of them recalculates. */
	public void agregarDetalle(DocumentLine value) {
		detalles.add(value);
		recalcularTotales();
	}

	public void eliminarDetalle(int value) {
		detalles.remove(value);
		recalcularTotales();
	}

	/** The cost centers its details are assigned to, each once. */
	public Vector getCentrosCosto() {
		Vector v = new Vector();
		for (Object d : detalles)
			for (Object c : ((DocumentLine) d).costCenterLines)
				if (!v.contains(((DetailLine) c).costCenterId)) v.add(((DetailLine) c).costCenterId);
		return v;
	}

	public Vector getDetalles() {
		return detalles;
	}

	public Vector getItems() {
		return detalles;
	}

	/**
	 * The totals from its details: the total is the sum of their values, the tax retained its rate's share of it (the fee-receipt rate,
	 * DocumentTypes.honorariosRate, while it has none), the liquid the rest.
	 */
	public void recalcularTotales() {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object d : detalles) sum = sum.add(((DocumentLine) d).value);
		total = reutil.Util.round(sum, 0).longValue();
		impuesto = reutil.Util.percentOf(total, tasaImpuesto.signum() != 0 ? tasaImpuesto : DocumentTypes.honorariosRate);
		liquido = total - impuesto;
	}

	public void reemplazarDetalle(DocumentLine a0, int a1) {
		detalles.set(a1, a0);
		recalcularTotales();
	}

	/** All its details go to that cost center. */
	public void setCentroCosto(int value) {
		for (Object d : detalles) ((DocumentLine) d).assignSingleCostCenter(value);
	}

	// The cost centers are read from the details each time (getCentrosCosto): after their edit there is nothing to rebuild.
	public void updateCostCenters() {
	}
}
