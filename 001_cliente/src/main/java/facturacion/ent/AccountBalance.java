/*
 * Serializable dated record of an account's initial and current balance as longs.
 */
package facturacion.ent;

import java.io.Serializable;

public class AccountBalance implements Serializable {
	public int accountId;
	public long balance;
	public reutil.Fecha date;
	public int id;
	public long initialBalance;
}
