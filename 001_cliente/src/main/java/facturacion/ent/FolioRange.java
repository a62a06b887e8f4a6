/*
 * Serializable folio number range, from and to, for a branch and a document type.
 */
package facturacion.ent;

import java.io.Serializable;

public class FolioRange implements Serializable {
	public int branchId;
	public int docType;
	public int from;
	public int to;
}
