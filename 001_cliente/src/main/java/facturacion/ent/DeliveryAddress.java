/*
 * Serializable delivery address record: name and short name, RUT, business, contact, phones, cell,
 * fax, email, branch code and name, receiver, observation and a commune id.
 */
package facturacion.ent;

import java.io.Serializable;

public class DeliveryAddress implements Serializable {
	public String address = "";
	public String branchCode = "";
	public String branchName = "";
	public String business = "";
	public String cell = "";
	public int comunaId;
	public String contact = "";
	public String email = "";
	public String fax = "";
	public int id;
	public String name = "";
	public String observation = "";
	public String phone1 = "";
	public String phone2 = "";
	public String receiverName = "";
	public String rut = "";
	public String shortName = "";
}
