/*
 * Serializable holder of result lines with a seller, a vehicle and a work order.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class DocumentoResultado implements Serializable {
	public Vector lines = new Vector();
	public Seller seller;
	public Vehicle vehicle;
	public WorkOrder5 workOrder;
}
