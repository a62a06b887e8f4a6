/*
 * Serializable debt summary: Vectors of debts and totals, each empty when created, with bank and
 * cheque details kept as text.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class DebtInfo implements Serializable {
	public String bankData = "";
	public String chequeAccounts = "";
	public String chequeBanks = "";
	public String chequeData = "";
	public Vector debts = new Vector();
	public Vector totals = new Vector();
}
