package facturacion.ent;

import java.io.Serializable;

public class BasicVehicle implements Serializable {
	public int id;
	public String model = "";
	public String plate = "";
}
