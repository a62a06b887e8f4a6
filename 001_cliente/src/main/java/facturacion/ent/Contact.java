/*
 * Serializable contact of a client (clientId) with name, position, department, attention, phone,
 * mobile, email and notes.
 */
package facturacion.ent;

import java.io.Serializable;

public class Contact implements Serializable {
	public String attention = "";
	public int clientId;
	public String department = "";
	public String email = "";
	public int id;
	public String mobile = "";
	public String name = "";
	public String notes = "";
	public String phone = "";
	public String position = "";
}
