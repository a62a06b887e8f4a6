/*
 * Serializable serial number string that starts empty; toString returns it unchanged.
 */
package facturacion.ent;

import java.io.Serializable;

public class SerialNumber implements Serializable {
	public String number = "";

	public String toString() {
		return number;
	}
}
