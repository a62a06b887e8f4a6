/*
 * Serializable record of a work period: employee and pressman ids, plus start and end dates, times
 * and timestamps, each null until set.
 */
package facturacion.ent;

import java.io.Serializable;

public class PressEntry implements Serializable {
	public int employeeId;
	public reutil.Fecha endDate;
	public reutil.Hora endTime;
	public reutil.Fecha endTimestamp;
	public int pressmanId;
	public reutil.Fecha startDate;
	public reutil.Hora startTime;
	public reutil.Fecha startTimestamp;
}
