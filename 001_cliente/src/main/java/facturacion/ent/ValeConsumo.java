package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class ValeConsumo implements Serializable {
	public String assignment = "";
	public reutil.Fecha date;
	public Vector details = new Vector();
	public int keeperId;
	public String notes = "";
	public int number;
	public int projectId;
	public int withdrawerId;

	public void addDetail(VoucherDetail value) {
		details.add(value);
	}

	public Vector getDetails() {
		return details;
	}

	public boolean hasWarehouseKeeper() {
		return false;
	}

	public boolean hasWithdrawer() {
		return false;
	}

	public void removeDetail(int value) {
		details.remove(value);
	}

	public void setDetail(VoucherDetail a0, int a1) {
	}
}
