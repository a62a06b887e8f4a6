/*
 * Serializable lookup result: a dispatch guide, a report of related documents, and a detail type.
 */
package facturacion.ent;

import java.io.Serializable;

public class GuiaConsulta implements Serializable {
	public DispatchGuide guiaDespacho;
	public reutil.Informe relacionadas;
	public int tipoDetalle;
}
