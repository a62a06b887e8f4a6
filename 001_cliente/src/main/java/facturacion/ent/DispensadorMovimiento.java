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
		return fixedSent != 0 || fixedReturned != 0 || fixedRentSent != 0 || loanSent != 0 || loanReturned != 0 || rentReturned != 0
			|| variableSent != 0 || variableReturned != 0 || variableRentSent != 0 || variableRentReturned != 0;
	}
}
