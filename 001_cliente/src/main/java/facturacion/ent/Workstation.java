/*
 * Identifies a workstation by its name and IP address, both starting empty.
 */
package facturacion.ent;

import java.io.Serializable;

public class Workstation implements Serializable {
	public String ip = "";
	public String name = "";
}
