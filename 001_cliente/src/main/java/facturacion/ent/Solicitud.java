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
	public long settled;

	/** What is left of it to settle: its amount less what settlements already took (settled, RendicionSolicitud). */
	public long getSaldo() {
		return amount - settled;
	}

	/** What the account lines take, together. */
	public long sumAccounts() {
		long sum = 0;
		for (Object o : lines)
			if (((RequestLine) o).amount != null) sum += ((RequestLine) o).amount;
		return sum;
	}
}
