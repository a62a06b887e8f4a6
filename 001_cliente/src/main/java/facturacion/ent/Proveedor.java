/*
 * Holds name, address, phone, contact and terms data, with every field a string that starts empty.
 * Several data appear under two names here (phone and fono, giro and businessLine, condPago and
 * paymentTerms, obs and observations), and nothing in this class copies one to the other.
 */
package facturacion.ent;

import java.io.Serializable;

public class Proveedor implements Serializable {
	public String address = "";
	public String blocked = "";
	public String businessLine = "";
	public String commune = "";
	public String condPago = "";
	public String contact = "";
	public String contactCell = "";
	public String contactEmail = "";
	public String credit = "";
	public String emailContacto = "";
	public String fax = "";
	public String fono = "";
	public String fono2 = "";
	public String fonoContacto = "";
	public String giro = "";
	public String name = "";
	public String obs = "";
	public String observations = "";
	public String paymentTerms = "";
	public String phone = "";
	public String phone2 = "";
	public String rut = "";
	public String sellerCode = "";
	public String shortName = "";
}
