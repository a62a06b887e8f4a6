package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

// A warehouse is the BranchOffice that Emisión de Orden de Compra takes from its picker (its id, nombre and direccion: the server
// fills them with name and address), and so the DeliveryAddress (its name, address and comunaId) that Despacho por Traslado entre Bodegas
// takes as its "dependencia".
public class Warehouse extends BranchOffice implements Serializable {
	public int addressId;
	public int branchId;
	public int clientId;
	public String code = "";
	public String description = "";
	public String location = "";
	public int locked;
	public String mobile = "";
	public String phone = "";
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
