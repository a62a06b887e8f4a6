/*
 * Serializable supplier record holding identity data (RUT, names, codes), addresses, phones,
 * emails, branches and payment data, with several near-duplicate fields such as phone, phone1 and
 * fono1. The strings and Vectors start empty, while contacts and lastDocs are reutil.Informe
 * values that start null. Its two methods test the record: hasRut checks the RUT string, and
 * isComplete builds on hasRut by also requiring an address and a commune.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Supplier2 implements Serializable {
	public String activity = "";
	public String address = "";
	public String atencion = "";
	public String branchCode = "";
	public String branchName = "";
	public int branchNumber;
	public Vector branches = new Vector();
	public String business = "";
	public String businessLine = "";
	public String businessName = "";
	public String cell = "";
	public String chequeName = "";
	public String chequeRut = "";
	public String city = "";
	public String clientDescription = "";
	public String code = "";
	public String commune = "";
	public int communeId;
	public String comunaName = "";
	public String contact = "";
	public String contactEmail = "";
	public String contactName = "";
	public String contactPhone = "";
	public reutil.Informe contacts;
	public int countryId;
	public String department = "";
	public int electronicType;
	public String email = "";
	public String emailContacto = "";
	public String fax = "";
	public String fono1 = "";
	public String fono2 = "";
	public String fonoContacto = "";
	public int id;
	public reutil.Informe lastDocs;
	public String mobile = "";
	public int nacional;
	public String name = "";
	public String notes = "";
	public String observaciones = "";
	public int paymentConditionId;
	public String paymentNotes = "";
	public String pdfEmail = "";
	public String phone = "";
	public String phone1 = "";
	public String phone2 = "";
	public String regionName = "";
	public String rut = "";
	public int rutFlag;
	public int rutKind;
	public int rutType;
	public int sellerCode;
	public Vector sellerDetails = new Vector();
	public String shortName = "";
	public int status;
	public BigDecimal supplier = BigDecimal.ZERO;
	public String taxId = "";
	public String xmlEmail = "";

	public boolean hasRut() {
		// Null and empty both count as no RUT; only its presence is checked, not its form.
		return rut != null && rut.length() > 0;
	}

	/** What tax documents need of the supplier: RUT, address and commune. */
	public boolean isComplete() {
		// A communeId of 0 counts as no commune chosen; only the id is tested, not the commune
		// name.
		return hasRut() && address != null && address.length() > 0 && communeId != 0;
	}
}
