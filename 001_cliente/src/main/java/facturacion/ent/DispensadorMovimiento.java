/*
 * Sent and returned counts of dispensers under fixed rent, variable rent and loan, with a test for
 * any movement.
 */
package facturacion.ent;

import java.io.Serializable;

public class DispensadorMovimiento implements Serializable {
	public int fixedRentReturned;
	public int fixedRentSent;
	public int loanReturned;
	public int loanSent;
	public int variableRentReturned;
	public int variableRentSent;

	/**
	 * Any nonzero count, negatives included, makes it true.
	 */
	public boolean hasData() {
		return fixedRentSent != 0 || fixedRentReturned != 0 || loanSent != 0 || loanReturned != 0 || variableRentSent != 0 || variableRentReturned != 0;
	}
}
