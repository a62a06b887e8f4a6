/*
 * Serializable entry pairing idRendicion and idSolicitud with a long monto.
 */
package facturacion.ent;

import java.io.Serializable;

public class RendicionDetalle implements Serializable {
	public int idRendicion;
	public int idSolicitud;
	public long monto;
}
