/*
 * Task state codes; COMPLETADO and TERMINADO are the same value, 1.
 */
package facturacion.ent;

import java.io.Serializable;

public class EstadoTarea implements Serializable {
	public static final int COMPLETADO = 1;
	public static final int TERMINADO = 1;
}
