/*
 * Serializable channel record: id, name, observation, status and boleta and factura default
 * values.
 */
package facturacion.ent;

import java.io.Serializable;

public class SalesChannel implements Serializable {
	public int boletaDefault;
	public int facturaDefault;
	public int id;
	public String name = "";
	public String observation = "";
	public int status;
}
