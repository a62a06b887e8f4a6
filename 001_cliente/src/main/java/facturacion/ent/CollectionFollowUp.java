/*
 * Serializable follow-up for a client and contact: mode, subject in two spellings, notes, extra
 * observation, date, time, registration date, status and user.
 */
package facturacion.ent;

import java.io.Serializable;

public class CollectionFollowUp implements Serializable {
	public String asunto = "";
	public int clientId;
	public int contactId;
	public reutil.Fecha date;
	public int id;
	public int modeId;
	public String notes = "";
	public String obsAdicional = "";
	public reutil.Fecha registeredDate;
	public int status;
	public String subject = "";
	public reutil.Hora time;
	public String user = "";
}
