/*
 * Serializable folio and number ranges for one document type.
 */
package facturacion.ent;

import java.io.Serializable;

public class FolioRange2 implements Serializable {
	public int docType;
	public int fromFolio;
	public int fromNumber;
	public int toFolio;
	public int toNumber;
}
