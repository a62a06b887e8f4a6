/*
 * Serializable alternative value for a characteristic, with the ids it represents kept in a
 * Vector.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class AlternativeValue implements Serializable {
	public int characteristicId;
	public int id;
	public int itemNumber;
	public Vector representedIds = new Vector();
	public String value = "";
}
