package facturacion.ent;

import java.io.Serializable;

public class Storekeeper implements Serializable {
	public String code = "";
	public Employee employee = new Employee();
	public String notes = "";
	public Employee person;
	public int warehouseId;
}
