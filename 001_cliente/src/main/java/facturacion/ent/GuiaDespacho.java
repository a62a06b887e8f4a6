/*
 * Serializable dispatch guide that holds only its date.
 */
package facturacion.ent;

import java.io.Serializable;

public class GuiaDespacho implements Serializable {
	public reutil.Fecha fecha;
}
