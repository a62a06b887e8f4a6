/*
 * Serializable settings holder; the static current field lets one instance be shared across the
 * program.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class DocumentSettings implements Serializable {
	public static DocumentSettings current;
	public int allowEmptyDetails;
	public int extendedDetail;
	/**
	 * Defaults to empty, not null.
	 */
	public String globalOption = "";
	public int stockUpdateMode;
	public Vector warehouses = new Vector();
}
