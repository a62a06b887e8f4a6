package facturacion.ent;

import java.io.Serializable;

public class DeliveryPlaceType implements Serializable {
	public int id;
	public String name = "";
	public int status;
}
