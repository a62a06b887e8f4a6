package facturacion.ent;

import java.io.Serializable;

public class AccountingPeriod implements Serializable {
	public int id;
	public int month;
	public long nextMonthRemainder;
	public long periodImputations;
	public int periodKey;
	public long periodSurcharges;
	public long previousBalance;
	public int purchasesClosed;
	public int salesClosed;
	public int year;

	/** The last day of the period's month. */
	public int getEndDay() {
		return java.time.YearMonth.of(year, month).lengthOfMonth();
	}

	/** The period's last day as aaaammdd (Fecha.toInt()). */
	public int getEndNumber() {
		return year * 10000 + month * 100 + getEndDay();
	}

	/** As the period pickers and the documents' period fields show it: its month and year. */
	public String toString() {
		return new reutil.Mes(month, year).toString();
	}

	/** Closed when both its sales and its purchases are closed. */
	public boolean isClosed() {
		return salesClosed == 1 && purchasesClosed == 1;
	}
}
