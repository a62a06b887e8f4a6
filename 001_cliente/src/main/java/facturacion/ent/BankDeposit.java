/*
 * Serializable deposit into an account, with the amount as a long, two dates, a type and the user.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class BankDeposit implements Serializable {
	public int accountId;
	public long amount;
	public reutil.Fecha date;
	public String description = "";
	public int id;
	public reutil.Fecha registeredDate;
	public int typeId;
	public String user = "";
}
