/*
 * Serializable minimal record of an id, a name (nombre) and an email.
 */
package facturacion.ent;

import java.io.Serializable;

public class Cliente implements Serializable {
	public String email = "";
	public int id;
	public String nombre = "";
}
