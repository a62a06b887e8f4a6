package facturacion.ent;

import java.io.Serializable;

public class VehicleData implements Serializable {
	public Object datosCliente;
	public Vehicle vehiculo;
}
