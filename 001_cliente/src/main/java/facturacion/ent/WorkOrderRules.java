/*
 * Holds the rates for charging on-site work orders: an hourly rate, minimum hours for weekdays,
 * Saturdays and holidays, and surcharge rules appended in order.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class WorkOrderRules implements Serializable {
	public long hourlyRate;
	public int minHolidayHours;
	public int minSaturdayHours;
	public int minWeekdayHours;
	public Vector surcharges = new Vector();

	public void addSurcharge(SurchargeRule value) {
		surcharges.add(value);
	}
}
