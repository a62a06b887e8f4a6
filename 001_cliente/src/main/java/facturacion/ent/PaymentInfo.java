/*
 * Serializable bundle of a payment, its deposit, a destination bank account and a current date;
 * all four start null.
 */
package facturacion.ent;

import java.io.Serializable;

public class PaymentInfo implements Serializable {
	public reutil.Fecha currentDate;
	public Deposit deposit;
	public BankAccount destinationAccount;
	public Payment payment;
}
