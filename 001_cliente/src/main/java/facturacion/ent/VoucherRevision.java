package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class VoucherRevision implements Serializable {
	public reutil.Fecha date;
	public int destinationWarehouse;
	public Vector details = new Vector();
	public int id;
	public int number;
	public int originWarehouse;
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

	// The server gives the revision ready (number, date, user and details: CatalogService_.getRevision, saveRevision): nothing is left to prepare.
	public void preparar() {
	}

	public void recalculateTotals() {
		VoucherDetail.recalculate(details);
	}

	public void removeDetail(int value) {
		details.remove(value);
	}

	public void replaceDetail(VoucherDetail a0, int a1) {
		details.set(a1, a0);
	}

	/** The warehouse the transfer goes to, for it and each of its details. */
	public void setDestinationWarehouse(int value) {
		destinationWarehouse = value;
		for (Object o : details) ((VoucherDetail) o).destinationWarehouse = ((VoucherDetail) o).destinationWarehouseId = value;
	}

	public void setDetail(VoucherDetail a0, int a1) {
		details.set(a1, a0);
	}

	/** The warehouse the transfer comes from, for it and each of its details (the stock they move). */
	public void setOriginWarehouse(int value) {
		originWarehouse = value;
		for (Object o : details) ((VoucherDetail) o).originWarehouse = ((VoucherDetail) o).warehouseId = value;
	}

	/** The details at the given rows to warehouse a1. */
	public void setWarehouse(int[] a0, int a1) {
		for (int row : a0)
			((VoucherDetail) details.get(row)).warehouseId = a1;
	}
}
