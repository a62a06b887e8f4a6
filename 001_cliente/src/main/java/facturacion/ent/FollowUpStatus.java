package facturacion.ent;

import java.io.Serializable;

public class FollowUpStatus implements Serializable {
	public static final String CANCELED = "CANCELLED";
	public static final String CANCELLED = "CANCELLED";
	public static final String DONE = "DONE";
	public static final String EFFECTED = "DONE";
	public static final String PENDING = "PENDING";
	public reutil.Fecha availableDate;
	public int clientId;
	public String detail = "";
	public Detalle detalle;
	public String extraObservation = "";
	public String fechaDisponible = "";
	public int id;
	public String obsRetiro = "";
	public String otherObservation = "";
	public reutil.Fecha registrationDate;
	public String status = "";
	public String user = "";
	public reutil.Fecha withdrawalDate;
}
