/*
 * Serializable key to one item of a document; the three-argument constructor takes document id
 * first, then document type, then item number.
 */
package facturacion.ent;

import java.io.Serializable;

public class DetailKey implements Serializable {
	public int docType;
	public long documentId;
	public int itemNumber;

	public DetailKey() {
	}

	public DetailKey(long a0, int a1, int a2) {
		documentId = a0;
		docType = a1;
		itemNumber = a2;
	}
}
