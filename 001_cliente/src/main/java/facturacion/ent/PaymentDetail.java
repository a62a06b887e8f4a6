/*
 * Serializable record of one payment: ids, an amount that starts at zero, text fields that start
 * empty and reutil.Fecha dates that start null. copy gives a separate duplicate by writing the
 * whole object out and reading it back.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class PaymentDetail implements Serializable {
	public String account = "";
	public int accountId;
	public String accountNumber = "";
	public String additionalInfo = "";
	public BigDecimal amount = BigDecimal.ZERO;
	public int bankAccountId;
	public int bankId;
	public reutil.Fecha chequeDate;
	public String comentario = "";
	public int cuentaDestinoId;
	public reutil.Fecha date;
	public reutil.Fecha depositDate;
	public String description = "";
	public int destBankId;
	public int destinationBankId;
	public reutil.Fecha documentDate;
	public String documentNumber = "";
	public String extra = "";
	public int invoiceId;
	public String note = "";
	public String number = "";
	public int numero;
	public String operation = "";
	public int originAccountId;
	public int paymentId;
	public int paymentType;
	public String place = "";
	public String plaza = "";
	public String reference = "";
	public String status = "";

	/**
	 * Serializes this object into an in-memory byte buffer and deserializes it, so the result is a
	 * new object whose date objects are new as well, and changes to it don't reach this one.
	 */
	public PaymentDetail copy() {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			// The ObjectOutputStream is closed before the buffer is read, so every written byte is
			// in toByteArray when the copy is read back.
			return (PaymentDetail) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			// Any failure, such as a field value that isn't serializable, comes out as an
			// unchecked exception that wraps the cause.
			throw new RuntimeException(e);
		}
	}
}
