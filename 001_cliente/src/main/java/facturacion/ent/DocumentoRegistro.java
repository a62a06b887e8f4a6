/*
 * Serializable pairing of an invoice request with an integer format code.
 */
package facturacion.ent;

import java.io.Serializable;

public class DocumentoRegistro implements Serializable {
	public int formato;
	public Invoice solicitud;
}
