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

	public void addQuantity(int a0, BigDecimal a1) {
	}

	public void agregarDetalle(VoucherDetail value) {
		details.add(value);
	}

	public void cambiarBodega(int[] a0, int a1) {
	}

	public void changeWarehouse(int[] a0, int a1) {
	}

	public void eliminarDetalle(int value) {
		details.remove(value);
	}

	public int findStock(int a0, int a1) {
		return 0;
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

	public void setWarehouse(int[] a0, int a1) {
	}
}
