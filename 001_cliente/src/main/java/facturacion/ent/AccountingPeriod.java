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

	public int closingDay() {
		return 0;
	}

	public int compareWith(reutil.Fecha value) {
		return 0;
	}

	public int getEndDay() {
		return 0;
	}

	public int getEndNumber() {
		return 0;
	}

	public boolean isClosed() {
		return false;
	}
}
