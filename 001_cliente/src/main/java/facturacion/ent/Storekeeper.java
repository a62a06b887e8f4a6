package facturacion.ent;

import java.io.Serializable;

public class Storekeeper implements Serializable {
	public String code = "";
	public Employee employee;
	public String notes = "";
	public Object person;
	public int warehouseId;
}
