/*
 * Serializable address and contact record whose string fields start as empty strings; its text and
 * its length both come from street, not from address.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Address implements Serializable {
	public String address = "";
	public int addressId;
	public int branchId;
	public String commune = "";
	public int communeId;
	public String communeName = "";
	public String comunaName = "";
	public String contactEmail = "";
	public String contactName = "";
	public String contactPhone = "";
	public String department = "";
	public String fax = "";
	public String mobile = "";
	public String phone = "";
	public String street = "";

	/**
	 * Only street is measured; the address, commune and contact fields do not count.
	 */
	public int length() {
		return street.length();
	}

	public String toString() {
		return street;
	}
}
