/*
 * Named group of warehouses, held as a Vector of their ids.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class WarehouseGroup implements Serializable {
	public String name = "";
	public Vector warehouseIds = new Vector();
}
