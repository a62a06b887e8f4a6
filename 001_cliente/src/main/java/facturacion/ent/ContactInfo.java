/*
 * Serializable contact data: name, address and commune, phone, email and department fields in two
 * spellings, and a separate contact name, email and phone.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class ContactInfo implements Serializable {
	public String address = "";
	public String commune = "";
	public String contact = "";
	public String contactEmail = "";
	public String contactName = "";
	public String contactPhone = "";
	public String departamento = "";
	public String department = "";
	public String email = "";
	public String fono = "";
	public String name = "";
	public String phone = "";
}
