package facturacion.ent;

import java.io.Serializable;

public class DeliveryForm implements Serializable {
	public int id;
	public String name = "";
}
