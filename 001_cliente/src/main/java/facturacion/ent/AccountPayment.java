/*
 * Serializable payment of an amount, starting at zero, against an account, with a cash box type.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class AccountPayment implements Serializable {
	public int accountId;
	public BigDecimal amount = BigDecimal.ZERO;
	public int cashBoxType;
	public int kind;
	public int type;
}
