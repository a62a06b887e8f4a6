package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Warehouse implements Serializable {
	public String address = "";
	public int addressId;
	public int branchId;
	public int clientId;
	public int code;
	public int communeId;
	public int comunaId;
	public String description = "";
	public String fax = "";
	public int id;
	public String location = "";
	public int locked;
	public String mobile = "";
	public String name = "";
	public String nombre = "";
	public String observation = "";
	public String phone = "";
	public String phone2 = "";
	public int status;

	public static Object findById(Vector a0, int a1) {
		return null;
	}

	public static void sortByPriority(Vector value) {
	}
}
