/*
 * Serializable named text template; toString gives only its name, which is an empty string until
 * set.
 */
package facturacion.ent;

import java.io.Serializable;

public class DescriptionTemplate implements Serializable {
	public String description = "";
	public int id;
	public String name = "";
	public String text = "";

	public String toString() {
		return name;
	}
}
