package facturacion.ent;

import java.io.Serializable;

public class DispensadorMovimiento implements Serializable {
	public int fixedRentSent;
	public int fixedReturned;
	public int fixedSent;
	public int loanReturned;
	public int loanSent;
	public int rentReturned;
	public int variableRentReturned;
	public int variableRentSent;
	public int variableReturned;
	public int variableSent;

	public boolean hasData() {
		return false;
	}
}
