/*
 * Serializable period between two dates with a status of 1 (closed) or 2 (open); each code has two
 * constant names.
 */
package facturacion.ent;

import java.io.Serializable;

public class WeeklyPeriod implements Serializable {
	public static final int CLOSED = 1;
	public static final int OPEN = 2;
	public static final int STATUS_CLOSED = 1;
	public static final int STATUS_OPEN = 2;
	public reutil.Fecha endDate;
	public int id;
	public String note = "";
	public reutil.Fecha startDate;
	public int status;

	/**
	 * The text is whatever reutil.Periodo's toString gives for the start and end dates.
	 */
	public String toString() {
		return "" + new reutil.Periodo(startDate, endDate);
	}
}
