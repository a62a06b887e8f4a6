package facturacion.ent;

import java.io.Serializable;

public class InvoiceRecord implements Serializable {
	public reutil.Fecha date;
	public int displayMode;
	public int docType;
	public Invoice document;
	public long exempt;
	public long extraTax;
	public int extraTaxCode;
	public long extraTaxSc;
	public DocumentFormat format;
	public long net;
	public long number;
	public String period = "";
	public Object relatedDocs;
	public String rut = "";
	public String supplierName = "";
	public long tax;
	public long total;
}
