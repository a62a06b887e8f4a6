package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class WorkOrder implements Serializable {
	public String address = "";
	public reutil.Fecha arrivalDate;
	public reutil.Hora arrivalTime;
	public Client client;
	public int clientId;
	public reutil.Fecha date;
	public reutil.Hora departureTime;
	public int employeeId;
	public reutil.Hora endTime;
	public Long hourRate;
	public Vector invoices = new Vector();
	public long normalTotal;
	public int number;
	public String phone = "";
	public String receivedBy = "";
	public reutil.Hora startTime;
	public int state;
	public long surchargeTotal;
	public Long total;

	/**
	 * Its totals from departure to arrival (the next day when the arrival date is later): the normal total is the hours, at
	 * least the rules' minimum for the kind of its day (1 weekday, 2 Saturday, 3 Sunday or holiday), at the rules' hour rate
	 * (where the window puts the order's); the surcharge, each minute inside a surcharge span of its day's kind at that span's percent.
	 */
	public void calculateTotals(WorkOrderRules a0, Vector a1) {
		long rate = a0.hourlyRate;
		int start = departureTime.getSegundos() / 60, end = arrivalTime.getSegundos() / 60;
		if (arrivalDate != null && arrivalDate.compareTo(date) > 0) end += 1440;
		BigDecimal surcharge = BigDecimal.ZERO;
		for (int m = start; m < end; m++) {
			int kind = dayKind(m < 1440 ? date : arrivalDate, a1);
			for (Object o : a0.surcharges) {
				SurchargeRule r = (SurchargeRule) o;
				if (r.dayType == kind && m % 1440 >= r.startTime.getSegundos() / 60 && m % 1440 < r.endTime.getSegundos() / 60) surcharge = surcharge.add(r.percent);
			}
		}
		int kind = dayKind(date, a1), minimum = 60 * (kind == 1 ? a0.minWeekdayHours : kind == 2 ? a0.minSaturdayHours : a0.minHolidayHours);
		normalTotal = Math.round(Math.max(end - start, minimum) * rate / 60.0);
		surchargeTotal = surcharge.multiply(BigDecimal.valueOf(rate)).divide(new BigDecimal(6000), 0, java.math.RoundingMode.HALF_UP).longValue();
		total = normalTotal + surchargeTotal;
	}

	private static int dayKind(reutil.Fecha day, Vector holidays) {
		for (Object o : holidays)
			if (((Holiday) o).date.compareTo(day) == 0) return 3;
		int weekday = reutil.UtilFechas.diaSemana(day);
		return weekday == 6 ? 3 : weekday == 5 ? 2 : 1;
	}

	public void clearEmployee() {
		employeeId = 0;
	}

	public boolean hasEmployee() {
		return employeeId != 0;
	}
}
