/*
 * Serializable requester record: an int id and a name that starts empty.
 */
package facturacion.ent;

import java.io.Serializable;

public class Solicitante implements Serializable {
	public int id;
	public String nombre = "";
}
