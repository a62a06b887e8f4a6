/*
 * Serializable settings: cash and default bank accounts plus three boolean print options.
 */
package facturacion.ent;

import java.io.Serializable;

public class ClientSettings implements Serializable {
	public BankAccount cashAccount;
	public BankAccount defaultAccount;
	public boolean printEnabled;
	public boolean printPayments;
	public boolean showPrintOptions;
}
