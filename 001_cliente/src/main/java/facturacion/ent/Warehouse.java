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

	// A warehouse has no priority: StockAllocator's list keeps the order it was given (the default warehouse first).
	public static void sortByPriority(Vector value) {
	}

	/** The pickers that list warehouses (VObtCualquierCosa) show them by name. */
	public String toString() {
		return name;
	}
}
