package facturacion.ent;

import java.io.Serializable;

public class Supplier implements Serializable {
	public String activity = "";
	public String address = "";
	public String attention = "";
	public String branchCode = "";
	public String branchName = "";
	public int branchNumber;
	public int businessLine;
	public String businessName = "";
	public String city = "";
	public String clientDescription = "";
	public String commune = "";
	public int comunaId;
	public String comunaName = "";
	public String contact = "";
	public String contactEmail = "";
	public String contactName = "";
	public String contactPhone = "";
	public String department = "";
	public String email = "";
	public String fax = "";
	public int id;
	public String name = "";
	public String phone = "";
	public String phone2 = "";
	public String regionName = "";
	public String rut = "";
	public String taxId = "";
}
