/*
 * Serializable voucher tied to a supplier by id. It keeps its items and payment ids in Vectors and
 * an empty Supplier2 as its content.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Voucher implements Serializable {
	public Supplier2 content = new Supplier2();
	public reutil.Fecha date;
	public Vector items = new Vector();
	public int kind;
	public String notes = "";
	public int number;
	public Vector paymentIds = new Vector();
	public int supplierId;
}
