package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

// A warehouse is the BranchOffice that Emisión de Orden de Compra takes from its picker (its id, nombre and direccion: the server
// fills them with name and address).
public class Warehouse extends BranchOffice implements Serializable {
	public String address = "";
	public int addressId;
	public int branchId;
	public int clientId;
	public String code = "";
	public int comunaId;
	public String description = "";
	public String fax = "";
	public String location = "";
	public int locked;
	public String mobile = "";
	public String name = "";
	public String observation = "";
	public String phone = "";
	public String phone2 = "";
	public int status;

	public static Warehouse findById(Vector list, int id) {
		for (int i = 0; i < list.size(); i++) {
			Warehouse item = (Warehouse) list.get(i);
			if (item.id == id) return item;
		}
		return null;
	}

	// StockAllocator's list holds one warehouse at a time (load, useWarehouse and selectWarehouse empty it first) and a
	// warehouse has no priority: there is no order to set.
	public static void sortByPriority(Vector value) {
	}

	/** The pickers that list warehouses (VObtCualquierCosa) show them by name. */
	public String toString() {
		return name;
	}
}
