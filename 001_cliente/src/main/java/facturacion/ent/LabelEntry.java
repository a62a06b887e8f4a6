/*
 * Serializable layout entry with a label id, custom name, bold flag, row and two x positions.
 */
package facturacion.ent;

import java.io.Serializable;

public class LabelEntry implements Serializable {
	public int bold;
	public int contentX;
	public String customName = "";
	public int labelId;
	public int labelX;
	public int row;
}
