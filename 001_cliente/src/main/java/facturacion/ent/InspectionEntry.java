package facturacion.ent;

import java.io.Serializable;

public class InspectionEntry implements Serializable {
	public int employeeId;
	public reutil.Fecha endDate;
	public String endTime = "";
	public reutil.Fecha endTimestamp;
	public int inspectorId;
	public reutil.Fecha startDate;
	public String startTime = "";
	public reutil.Fecha startTimestamp;
}
