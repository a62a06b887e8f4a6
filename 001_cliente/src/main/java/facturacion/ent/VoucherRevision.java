package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class VoucherRevision implements Serializable {
	public reutil.Fecha date;
	public String destinationWarehouse = "";
	public Vector details = new Vector();
	public int id;
	public int number;
	public String originWarehouse = "";
	public int revisionNumber;
	public String user = "";
	public String userName = "";

	public void addDetail(VoucherDetail value) {
		details.add(value);
	}

	/** Adds to the quantity of detail a0 (counted from 1). */
	public void addQuantity(int a0, BigDecimal a1) {
		VoucherDetail d = (VoucherDetail) details.get(a0 - 1);
		d.quantity = d.quantity.add(a1);
	}

	public void agregarDetalle(VoucherDetail value) {
		details.add(value);
	}

	public void eliminarDetalle(int value) {
		details.remove(value);
	}

	/** The index of the detail of product a0 in warehouse a1, or -1. */
	public int findStock(int a0, int a1) {
		for (int i = 0; i < details.size(); i++) {
			VoucherDetail d = (VoucherDetail) details.get(i);
			if (d.productId == a0 && d.warehouseId == a1) return i;
		}
		return -1;
	}

	public void preparar() {
	}

	public void recalculateTotals() {
	}

	public void removeDetail(int value) {
		details.remove(value);
	}

	public void replaceDetail(VoucherDetail a0, int a1) {
		details.set(a1, a0);
	}

	public void setDestinationWarehouse(int value) {
	}

	public void setDetail(VoucherDetail a0, int a1) {
		details.set(a1, a0);
	}

	public void setOriginWarehouse(int value) {
	}

	/** The details at the given rows to warehouse a1. */
	public void setWarehouse(int[] a0, int a1) {
		for (int row : a0)
			((VoucherDetail) details.get(row)).warehouseId = a1;
	}
}
