/*
 * Serializable holiday: an id, a date and an observation.
 */
package facturacion.ent;

import java.io.Serializable;

public class Holiday implements Serializable {
	public reutil.Fecha date;
	public int id;
	public String observation = "";
}
