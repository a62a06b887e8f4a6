/*
 * Serializable debt line for one client document, built empty or from an Invoice; its methods work
 * out what is still owed from BigDecimal amounts that start at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class DebtItem implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public int clientId;
	public reutil.Fecha date;
	public int debtId;
	public int docId;
	public long docNumber;
	public int docType;
	public int documentId;
	public int documentType;
	public reutil.Fecha dueDate;
	public int id;
	public reutil.Fecha issueDate;
	public int key;
	public int kind;
	public BigDecimal montoAsignado = BigDecimal.ZERO;
	public BigDecimal montoCesion = BigDecimal.ZERO;
	public int number;
	public BigDecimal paid = BigDecimal.ZERO;
	public BigDecimal partialAmount = BigDecimal.ZERO;
	public BigDecimal toPay = BigDecimal.ZERO;
	public BigDecimal total = BigDecimal.ZERO;

	public DebtItem() {
	}

	public DebtItem(Invoice a0) {
		// A null invoice leaves every field at its default instead of throwing.
		if (a0 == null) return;
		// Only identity, type and date fields are taken from the invoice; total, paid and amount
		// stay zero.
		clientId = a0.clientId;
		date = a0.date;
		docType = a0.docType;
		documentId = a0.documentId;
		documentType = a0.documentType;
		dueDate = a0.dueDate;
		id = a0.id;
		issueDate = a0.issueDate;
		kind = a0.kind;
		number = a0.number;
		dueDate = a0.dueDate;
	}

	/**
	 * Returns the first element whose documentType is DocumentTypes.ADVANCE, else null; every
	 * element must be a DebtItem.
	 */
	public static DebtItem findAdvance(Vector value) {
		for (Object o : value)
			if (((DebtItem) o).documentType == DocumentTypes.ADVANCE) return (DebtItem) o;
		return null;
	}

	public BigDecimal getPending() {
		return total.subtract(paid);
	}

	public BigDecimal getSelectedAmount() {
		// Any nonzero partialAmount wins, negative ones included; otherwise remaining is used, so
		// amount 100 with paid 30 gives 70.
		return partialAmount.signum() != 0 ? partialAmount : remaining();
	}

	public BigDecimal remaining() {
		return amount.subtract(paid);
	}
}
