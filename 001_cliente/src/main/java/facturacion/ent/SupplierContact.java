/*
 * Serializable contact person linked by clientId, with phone, mobile, email, position and notes.
 */
package facturacion.ent;

import java.io.Serializable;

public class SupplierContact implements Serializable {
	public int clientId;
	public String email = "";
	public int id;
	public String mobile = "";
	public String name = "";
	public String notes = "";
	public String phone = "";
	public String position = "";
}
