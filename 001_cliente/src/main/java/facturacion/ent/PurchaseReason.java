/*
 * Holds an id, a name and a note, plus inactive and isDefault ints.
 */
package facturacion.ent;

import java.io.Serializable;

public class PurchaseReason implements Serializable {
	public int id;
	public int inactive;
	public int isDefault;
	public String name = "";
	public String observation = "";
}
