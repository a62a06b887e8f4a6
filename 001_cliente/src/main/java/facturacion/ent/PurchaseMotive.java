/*
 * Pairs an int id with a name that starts as an empty string.
 */
package facturacion.ent;

import java.io.Serializable;

public class PurchaseMotive implements Serializable {
	public int id;
	public String name = "";
}
