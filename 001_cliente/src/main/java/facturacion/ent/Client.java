/*
 * Serializable client record with identity, contact, address, commercial and ownership fields,
 * many of them in more than one spelling. Its checks only read: estaActivo compares status with
 * STATUS_LOCKED, hasRut and isComplete test which fields are filled, and showsRut hides the
 * generic RUT by way of muestraRut.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Client implements Serializable {
	/**
	 * Several of these constants share the values 1 and 2, so a field compared with one of them
	 * matches every constant of the same number.
	 */
	public static final int ACCESO_AGREGAR = 2;
	public static final int ACCESO_LECTURA = 1;
	public static final int ACCESS_RESTRICTED = 1;
	public static final int ESTADO_RESTRINGIDO = 1;
	public static final int SELLER_ADD_ONLY = 2;
	public static final int SELLER_CANNOT_MODIFY = 1;
	public static final int STATE_PENDING = 1;
	public static final int STATUS_ADD_ONLY = 2;
	public static final int STATUS_LOCKED = 1;
	public long creditLimit;
	public int accessType;
	public int accountId;
	public String activity = "";
	public String address = "";
	public String attention = "";
	public Branch branch;
	public int branchId;
	public Vector branches = new Vector();
	public String businessLine = "";
	public String businessName = "";
	public String cellPhone = "";
	public String channel = "";
	public int chargesStaffClothing;
	public String city = "";
	public int cityId;
	public int code;
	public String commune = "";
	public int communeId;
	public String company = "";
	public String contact = "";
	public String contactEmail = "";
	public String contactName = "";
	public String contactPerson = "";
	public String contactPhone = "";
	public String department = "";
	public String district = "";
	public int districtId;
	public String email = "";
	public int exigeOrdenCompra;
	public String fax = "";
	public String giro = "";
	public int id;
	public int idComuna;
	public int idResponsable;
	public String idVendedor = "";
	public int invoiceId;
	public String mobile = "";
	public String name = "";
	public int national;
	public int nivelAcceso;
	public String notes = "";
	public String observations = "";
	public int ownerId;
	public int ownerUserId;
	public int partialPriceListId;
	public int paymentConditionId;
	public int pendingBalance;
	public String phone = "";
	public String phone1 = "";
	public String phone2 = "";
	public String postalCode = "";
	public int priceListId;
	public String reference = "";
	public String remarks = "";
	public String representative = "";
	public String rut = "";
	public int rutType;
	public int salespersonId;
	public int sellerCode;
	public int sellerId;
	public String shortName = "";
	public int state;
	public int status;
	public String street = "";
	public String taxId = "";

	/** The generic client (the final consumer) takes this RUT, which documents and cards leave blank. */
	public static final String RUT_GENERICO = "66.666.666-6";

	/** A locked client takes no new documents. */
	public boolean estaActivo() {
		// Any status other than 1 counts as active, including 0 and 2 (STATUS_ADD_ONLY).
		return status != STATUS_LOCKED;
	}

	/**
	 * A null or empty RUT gives false.
	 */
	public boolean hasRut() {
		return rut != null && rut.length() > 0;
	}

	/** Has what every document to the client needs: RUT, name, address and commune. */
	public boolean isComplete() {
		// Tests RUT, name and address for null and empty and needs a non-zero communeId; idComuna,
		// districtId and the commune string are not consulted.
		return hasRut() && name != null && name.length() > 0 && address != null && address.length() > 0 && communeId != 0;
	}

	/**
	 * Unlike hasRut this does not check for null: muestraRut calls length on the RUT, so a null
	 * rut throws.
	 */
	public boolean showsRut() {
		return muestraRut(rut);
	}

	/**
	 * Returns the name, which list displays show for the client.
	 */
	public String toString() {
		return name;
	}

	/**
	 * False for an empty RUT or one equal to RUT_GENERICO; the comparison is exact, so the generic
	 * RUT written without dots or dash still shows.
	 */
	private static boolean muestraRut(String r) {
		return r.length() > 0 && !r.equals(RUT_GENERICO);
	}
}
