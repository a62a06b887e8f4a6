package facturacion.ent;

import java.io.Serializable;

public class Contact2 implements Serializable {
	public String cell = "";
	public String email = "";
	public String fax = "";
	public int id;
	public String name = "";
	public String notes = "";
	public String phone1 = "";
	public String phone2 = "";
	public int status;
}
