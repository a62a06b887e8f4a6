/*
 * Serializable client follow-up with registration, availability and withdrawal dates, observations
 * and an int status, plus status codes where CANCELED/CANCELLED share 3 and DONE/EFFECTED share 2.
 */
package facturacion.ent;

import java.io.Serializable;

public class FollowUpStatus implements Serializable {
	public static final int CANCELED = 3;
	public static final int CANCELLED = 3;
	public static final int DONE = 2;
	public static final int EFFECTED = 2;
	public static final int PENDING = 1;
	public reutil.Fecha availableDate;
	public int clientId;
	public String detail = "";
	public String detalle = "";
	public String extraObservation = "";
	/**
	 * A text form that sits alongside availableDate; nothing here keeps the two in step.
	 */
	public String fechaDisponible = "";
	public int id;
	public String obsRetiro = "";
	public String otherObservation = "";
	public reutil.Fecha registrationDate;
	public int status;
	public String user = "";
	public reutil.Fecha withdrawalDate;
}
