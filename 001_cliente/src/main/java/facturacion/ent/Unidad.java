/*
 * Serializable record of a unit, whose string fields all start as empty strings rather than null.
 */
package facturacion.ent;

import java.io.Serializable;

public class Unidad implements Serializable {
	public String code = "";
	public String description = "";
	public int id;
	public String name = "";
	public String shortName = "";
	public String unitName = "";
}
