/*
 * Serializable response record: date, folio, glosa, issuer id, document type as text and response
 * type.
 */
package facturacion.ent;

import java.io.Serializable;

public class RespuestaDte implements Serializable {
	public reutil.Fecha fecha;
	public String folio = "";
	public String glosa = "";
	public int idEmisor;
	public String tipoDocumento = "";
	public int tipoRespuesta;
}
