/*
 * Serializable voucher holding a Vector of VoucherDetail entries. addDetail appends, setDetail
 * replaces by position and removeDetail removes by index, and none of them updates total.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class ReturnVoucher implements Serializable {
	public int costCenterId;
	public reutil.Fecha date;
	public String delivererCode = "";
	public int delivererId;
	public Vector details = new Vector();
	public int keeperId;
	public String notes = "";
	public int number;
	public String position = "";
	public int status;
	public BigDecimal total = BigDecimal.ZERO;
	public int warehouseId;

	public void addDetail(VoucherDetail value) {
		details.add(value);
	}

	public Vector getDetails() {
		return details;
	}

	/**
	 * An id of 0 means no deliverer is set; hasKeeper treats keeperId the same way.
	 */
	public boolean hasDeliverer() {
		return delivererId != 0;
	}

	public boolean hasKeeper() {
		return keeperId != 0;
	}

	public void removeDetail(int value) {
		details.remove(value);
	}

	public void setDetail(VoucherDetail a0, int a1) {
		details.set(a1, a0);
	}
}
