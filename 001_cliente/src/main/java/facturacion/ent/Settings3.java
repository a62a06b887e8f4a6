/*
 * Third group of configuration values: a few int flags, one string and a warehouse Vector that
 * starts empty.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Settings3 implements Serializable {
	public int detailsOptional;
	public int extendedColumns;
	public String globalSetting = "";
	public int stockMode;
	public Vector warehouses = new Vector();
}
