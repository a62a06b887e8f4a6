/*
 * Serializable adjustment voucher with header data, a Vector of detail lines and a BigDecimal
 * total. Details are added, replaced and removed by index through the voucher's own methods, which
 * change only the list and leave total untouched. The status and the related-document ids decide
 * whether it is active, comes from an inventory count or links to another document.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class AdjustmentVoucher implements Serializable {
	public int countId;
	public int creditNoteId;
	public reutil.Fecha date;
	public String deletedDocText = "";
	public int detailId;
	public Vector details = new Vector();
	public int employeeId;
	public long id;
	public int inventoryNumber;
	public int lastRevision;
	public reutil.Fecha lastRevisionDate;
	public String note = "";
	public String notes = "";
	public long number;
	public String observations = "";
	public int orderId;
	public int productionOrderNumber;
	public reutil.Fecha registrationDate;
	public String remark = "";
	public int revisionNumber;
	public int state;
	public int status;
	public int storekeeperId;
	public String storekeeperName = "";
	public long timestamp;
	public String title = "";
	public BigDecimal total = BigDecimal.ZERO;

	public void addDetail(VoucherDetail value) {
		details.add(value);
	}

	public Vector getDetails() {
		return details;
	}

	/** Made from a production order, an inventory count or a credit note (the document btnViewRelated opens). */
	public boolean hasRelatedDocument() {
		return orderId != 0 || countId != 0 || creditNoteId != 0;
	}

	public boolean isActive() {
		return status == 0;
	}

	public boolean isInventoryTake() {
		return countId != 0;
	}

	/**
	 * value is a list index, not a detail id; an index outside the list throws.
	 */
	public void removeDetail(int value) {
		details.remove(value);
	}

	/**
	 * a1 is the index to overwrite and a0 the detail put there.
	 */
	public void replaceDetail(VoucherDetail a0, int a1) {
		details.set(a1, a0);
	}
}
