/*
 * Serializable payment record with amount, type, detail instruments, credit note data, factoring
 * ids, lines, and register and deletion stamps. hasFactoring reads only the two factoring ids.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Payment2 implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public PaymentDetail bankDetail;
	public int chequeFactoringId;
	public int clientId;
	public String comment = "";
	public String createdBy = "";
	public reutil.Fecha createdDate;
	public String createdTime = "";
	public BigDecimal creditNoteAmount = BigDecimal.ZERO;
	public reutil.Fecha creditNoteDate;
	public int creditNoteDocType;
	public int creditNoteNumber;
	public int currency;
	public reutil.Fecha deleteDate;
	public String deleteTime = "";
	public String deletedBy = "";
	public reutil.Fecha deletedDate;
	public String deletedTime = "";
	public PaymentDetail detail;
	public PaymentDetail documento;
	public int expenseId;
	public int id;
	public int invoiceFactoringId;
	public reutil.Fecha issueDate;
	public Vector lines = new Vector();
	public int number;
	public reutil.Fecha paymentDate;
	public String paymentType = "";
	public reutil.Fecha registerDate;
	public String registerTime = "";
	public String registeredBy = "";
	public int supplierId;

	/**
	 * True when either the invoice or the cheque factoring id is nonzero. Zero means no factoring,
	 * so both zero gives false.
	 */
	public boolean hasFactoring() {
		return invoiceFactoringId != 0 || chequeFactoringId != 0;
	}
}
