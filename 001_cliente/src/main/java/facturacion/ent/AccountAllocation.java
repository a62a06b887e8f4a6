/*
 * Serializable allocation of an amount, starting at zero, to an account and a bank account.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class AccountAllocation implements Serializable {
	public int accountId;
	public int allocationType;
	public BigDecimal amount = BigDecimal.ZERO;
	public int bankAccountId;
	public int kind;
	public int type;
}
