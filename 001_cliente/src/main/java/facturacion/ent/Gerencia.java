/*
 * Serializable management unit with a state code, shown by its name.
 */
package facturacion.ent;

import java.io.Serializable;

public class Gerencia implements Serializable {
	public int estado;
	public int id;
	public String nombre = "";

	public String toString() {
		return nombre;
	}
}
