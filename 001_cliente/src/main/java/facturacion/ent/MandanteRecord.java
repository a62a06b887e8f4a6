/*
 * Serializable record of an id, tipoFacturador and emailIntercambio.
 */
package facturacion.ent;

import java.io.Serializable;

public class MandanteRecord implements Serializable {
	public String emailIntercambio = "";
	public int id;
	public int tipoFacturador;
}
