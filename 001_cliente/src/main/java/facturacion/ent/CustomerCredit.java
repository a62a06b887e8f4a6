package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class CustomerCredit implements Serializable {
	public Vector cheques = new Vector();
	public String creditNotes = "";
	public boolean includeCheques;
	public boolean includeQuotes;
	public boolean includeSalesNotes;
	public BigDecimal maxCredit = BigDecimal.ZERO;
	public String notDue = "";
	public String openQuotes = "";
	public String overdue = "";
	public String pendingSalesNotes = "";
	public reutil.Informe recentSales;

	public int getMaxNewSale() {
		return 0;
	}

	public void getTotalPending() {
	}
}
