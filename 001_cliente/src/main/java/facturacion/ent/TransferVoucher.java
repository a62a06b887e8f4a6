/*
 * Serializable stock transfer voucher between an origin and a destination warehouse, with header
 * data and a Vector of VoucherDetail lines. addDetail, removeDetail and setDetail edit that Vector
 * directly. getDetails and getLines return the same Vector, so a change made through either one
 * shows in both. Nothing recomputes total or detailCount when lines change. Origin and destination
 * appear under several fields, and the two setters change only originId and destinationId.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class TransferVoucher implements Serializable {
	public int associatedDocumentId;
	public int branchId;
	public String carrierCode = "";
	public int carrierId;
	public reutil.Fecha date;
	public String deletedRelatedDoc = "";
	public int destId;
	public int destinationId;
	public int destinationWarehouse;
	public int destinationWarehouseId;
	public int detailCount;
	public Vector details = new Vector();
	public long id;
	public int keeperId;
	public int lastRevision;
	public reutil.Fecha lastRevisionDate;
	public String notes = "";
	public int number;
	public String observations = "";
	public int originId;
	public int originWarehouse;
	public int originWarehouseId;
	public String reference = "";
	public reutil.Fecha registeredDate;
	public int relatedDocId;
	public int retirerId;
	public String retirerUnit = "";
	public int revision;
	public long saveToken;
	public int senderId;
	public int state;
	public int status;
	public String title = "";
	public BigDecimal total = BigDecimal.ZERO;
	public String userName = "";
	public int voucherNumber;
	public int withdrawerId;
	public String withdrawerPosition = "";

	public void addDetail(VoucherDetail value) {
		details.add(value);
	}

	public Vector getDetails() {
		return details;
	}

	public Vector getLines() {
		return details;
	}

	/** A voucher a document made (its related document) keeps its title. */
	public boolean isLocked() {
		// Any nonzero relatedDocId locks the voucher; associatedDocumentId is not consulted.
		return relatedDocId != 0;
	}

	public void removeDetail(int value) {
		details.remove(value);
	}

	public void setDestinationId(int value) {
		this.destinationId = value;
	}

	/**
	 * a1 is the index to replace and must already exist, because Vector.set does not append.
	 */
	public void setDetail(VoucherDetail a0, int a1) {
		details.set(a1, a0);
	}

	public void setOriginId(int value) {
		this.originId = value;
	}
}
