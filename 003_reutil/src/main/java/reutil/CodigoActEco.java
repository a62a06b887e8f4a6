/*
 * Economic activity code with its name; toString shows the code, then " - ", then the name.
 */
package reutil;

import java.io.Serializable;

/** Código de actividad económica */
public class CodigoActEco implements Serializable {
	public int codigo;
	public String nombre;
	
	public CodigoActEco() {
		reset();
	}
	
	public void reset() {
		codigo = 0;
		nombre = "";
	}
	
	public String toString() {
		return codigo + " - " + nombre;
	}
}
