/*
 * Customer or branch contact and tax details for a document; every text starts empty and the two
 * ids start at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class DocumentForm implements Serializable {
	public String activity = "";
	public String address = "";
	public int branchId;
	public String businessName = "";
	public String city = "";
	public int comunaId;
	public String comunaName = "";
	public String contact = "";
	public String email = "";
	public String phone = "";
	public String regionName = "";
	public String taxId = "";
}
