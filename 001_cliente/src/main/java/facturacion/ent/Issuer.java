/*
 * Serializable issuer profile holding identity, address, header texts and resolution numbers with
 * their reutil.Fecha dates, all in public mutable fields.
 */
package facturacion.ent;

import java.io.Serializable;

public class Issuer implements Serializable {
	public String activity = "";
	public String address = "";
	public String businessName = "";
	public String city = "";
	public int comunaId;
	public String extraText = "";
	public String headerText = "";
	public reutil.Fecha invoiceResolution;
	public int invoiceResolutionNumber;
	public String legalRepRut = "";
	public String name = "";
	public String phone = "";
	public reutil.Fecha receiptResolution;
	public int receiptResolutionNumber;
	public reutil.Fecha resolutionDate;
	public int resolutionNumber;
	public String rut = "";
	public String senderRut = "";
	public String taxId = "";

	/**
	 * The name field starts as an empty string, so callers get "" rather than null until it is
	 * set.
	 */
	public String getName() {
		return name;
	}
}
