/*
 * A DeliveryAddress subtype that adds a name (nombre) and an address (direccion) string, both
 * empty by default.
 */
package facturacion.ent;

import java.io.Serializable;

public class BranchOffice extends DeliveryAddress implements Serializable {
	public String direccion = "";
	public String nombre = "";
}
