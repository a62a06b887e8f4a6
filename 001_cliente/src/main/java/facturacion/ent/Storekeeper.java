package facturacion.ent;

import java.io.Serializable;

public class Storekeeper implements Serializable {
	public String code = "";
	public Employee employee = new Employee();
	public String notes = "";
	public Employee person;
	public int warehouseId;

	/** Its employee, under both names the windows read it by (a new one's is blank until one is chosen), as the server's has. */
	public Storekeeper() {
		employee = person = new Employee();
	}
}
