package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class CustomerCredit implements Serializable {
	public BigDecimal cheques = BigDecimal.ZERO;
	public BigDecimal creditNotes = BigDecimal.ZERO;
	public boolean includeCheques;
	public boolean includeQuotes;
	public boolean includeSalesNotes;
	public BigDecimal maxCredit = BigDecimal.ZERO;
	public BigDecimal notDue = BigDecimal.ZERO;
	public BigDecimal openQuotes = BigDecimal.ZERO;
	public BigDecimal overdue = BigDecimal.ZERO;
	public BigDecimal pendingSalesNotes = BigDecimal.ZERO;
	public reutil.Informe recentSales;

	/** Lo que el credito aun permite vender: credito maximo menos total pendiente */
	public long getMaxNewSale() {
		return maxCredit.subtract(getTotalPending()).longValue();
	}

	/** Pendiente vencido + no vencido (+ cheques, + notas de venta, + cotizaciones si se incluyen) - notas de credito */
	public BigDecimal getTotalPending() {
		BigDecimal total = overdue.add(notDue).subtract(creditNotes);
		if (includeCheques) total = total.add(cheques);
		if (includeSalesNotes) total = total.add(pendingSalesNotes);
		if (includeQuotes) total = total.add(openQuotes);
		return total;
	}
}
