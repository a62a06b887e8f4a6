/*
 * Pairs a vehicle with a Balance record of the client; both start as null.
 */
package facturacion.ent;

import java.io.Serializable;

public class VehicleData implements Serializable {
	public Balance datosCliente;
	public Vehicle vehiculo;
}
