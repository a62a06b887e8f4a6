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
	public BigDecimal hourlyRate = BigDecimal.ZERO;
	public Vector invoices = new Vector();
	public long normalTotal;
	public int number;
	public String phone = "";
	public String receivedBy = "";
	public reutil.Hora startTime;
	public int state;
	public long surchargeTotal;
	public Long total;

	public void calculateTotals(WorkOrderRules a0, Vector a1) {
	}

	public void clearEmployee() {
		employeeId = 0;
	}

	public boolean hasEmployee() {
		return employeeId != 0;
	}
}
