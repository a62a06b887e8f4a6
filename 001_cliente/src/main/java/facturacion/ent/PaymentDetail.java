package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class PaymentDetail implements Serializable {
	public String account = "";
	public int accountId;
	public String accountNumber = "";
	public String additionalInfo = "";
	public BigDecimal amount = BigDecimal.ZERO;
	public int bankId;
	public BigDecimal date = BigDecimal.ZERO;
	public String description = "";
	public int destinationBankId;
	public String extra = "";
	public int invoiceId;
	public String note = "";
	public String number = "";
	public String operation = "";
	public int originAccountId;
	public int paymentId;
	public int paymentType;
	public String plaza = "";
	public String reference = "";
	public String status = "";

	public PaymentDetail copy() {
		return null;
	}
}
