/*
 * Serializable consumption voucher: header fields (number, date, warehouse, cost centre, project,
 * people, work code) and a raw Vector of VoucherDetail lines reached through the helper methods.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class ConsumptionVoucher implements Serializable {
	public String assignment = "";
	public int bodegaId;
	public String cargo = "";
	public int costCenterId;
	public Vector creditNotes = new Vector();
	public reutil.Fecha date;
	public Vector details = new Vector();
	public int id;
	public String notes = "";
	public int number;
	public String observaciones = "";
	public int projectId;
	public int state;
	public BigDecimal total = BigDecimal.ZERO;
	public int warehouseKeeperId;
	public int withdrawerId;
	public String workCode = "";

	public void addDetail(VoucherDetail value) {
		details.add(value);
	}

	/**
	 * getDetails, getDetalles and getLines all return the same live Vector, so a change made
	 * through any of them shows in the others.
	 */
	public Vector getDetails() {
		return details;
	}

	public Vector getDetalles() {
		return details;
	}

	public Vector getLines() {
		return details;
	}

	/**
	 * Zero means no warehouse keeper is set; hasWithdrawer uses the same rule.
	 */
	public boolean hasWarehouseKeeper() {
		return warehouseKeeperId != 0;
	}

	public boolean hasWithdrawer() {
		return withdrawerId != 0;
	}

	/**
	 * Removes by position; an index outside the list throws ArrayIndexOutOfBoundsException.
	 */
	public void removeDetail(int value) {
		details.remove(value);
	}

	/**
	 * Replaces the line at index a1 with a0; the index must already exist.
	 */
	public void setDetail(VoucherDetail a0, int a1) {
		details.set(a1, a0);
	}
}
