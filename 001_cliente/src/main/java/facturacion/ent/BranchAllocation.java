/*
 * Serializable pairing of an amount with either a branch id or an invoice id, with a deep copy
 * made by serialization.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class BranchAllocation implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public int branchId;
	public int invoiceId;

	public BranchAllocation() {
	}

	/**
	 * Sets both branchId and invoiceId to a0, so whichever field the caller reads holds the id.
	 */
	public BranchAllocation(int a0, BigDecimal a1) {
		branchId = invoiceId = a0; // la sucursal de un gasto (ExpenseDialog) o la factura de un pago (FactoringDialog, InvoiceAssignmentDialog)
		amount = a1;
	}

	/**
	 * Writes this object to an in-memory stream and reads it back, giving an independent copy; any
	 * failure is rethrown unchecked as a RuntimeException.
	 */
	public BranchAllocation copy() {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return (BranchAllocation) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
