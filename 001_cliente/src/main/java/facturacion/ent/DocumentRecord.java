/*
 * Serializable holder grouping an invoice with layout, period and report.
 */
package facturacion.ent;

import java.io.Serializable;

public class DocumentRecord implements Serializable {
	public int detailLayout;
	public Invoice note;
	public String periodName = "";
	public reutil.Informe related;
}
