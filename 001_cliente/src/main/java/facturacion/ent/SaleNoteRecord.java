/*
 * Serializable bundle of a NotaVenta, an Informe of documents and an int mostrarCodigos flag.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class SaleNoteRecord implements Serializable {
	public reutil.Informe documentos;
	public int mostrarCodigos;
	public NotaVenta nota;
}
