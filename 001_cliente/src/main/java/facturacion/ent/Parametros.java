/*
 * Limit date per instance; static tipoDocumento is shared and never serialized.
 */
package facturacion.ent;

import java.io.Serializable;

public class Parametros implements Serializable {
	public reutil.Fecha fechaLimite;
	public static int tipoDocumento;
}
