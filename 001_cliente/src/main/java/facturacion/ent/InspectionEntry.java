/*
 * Serializable inspection span for an employee and an inspector, with start and end each stored as
 * separate date, time and timestamp fields.
 */
package facturacion.ent;

import java.io.Serializable;

public class InspectionEntry implements Serializable {
	public int employeeId;
	public reutil.Fecha endDate;
	public reutil.Hora endTime;
	public reutil.Fecha endTimestamp;
	public int inspectorId;
	public reutil.Fecha startDate;
	public reutil.Hora startTime;
	public reutil.Fecha startTimestamp;
}
