/*
 * Serializable pairing of an Invoice with a layout number, a period name and a related-documents
 * report.
 */
package facturacion.ent;

import java.io.Serializable;

public class DebitNoteRecord implements Serializable {
	public Invoice invoice;
	public int layout;
	public String periodName = "";
	public reutil.Informe relatedDocs;
}
