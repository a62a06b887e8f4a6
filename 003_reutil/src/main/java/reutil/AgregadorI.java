/*
 * Single-method contract that Agregador.agregar forwards to, given a parent dialog and a
 * Mantenible.
 */
package reutil;

import javax.swing.JDialog;

public interface AgregadorI {
	public Object agregar(JDialog padre, Mantenible m);
}
