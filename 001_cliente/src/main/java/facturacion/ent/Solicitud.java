package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Solicitud implements Serializable {
	public long amount;
	public int costCenterId;
	public reutil.Fecha date;
	public int deliveryId;
	public int employeeId;
	public int id;
	public BigDecimal idCentroCosto = BigDecimal.ZERO;
	public String idSolicitante = "";
	public Vector lines = new Vector();
	public String notes = "";
	public String project = "";

	public long getSaldo() {
		return 0;
	}

	public long sumAccounts() {
		return 0;
	}
}
