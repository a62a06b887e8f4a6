package facturacion.ent;

import java.io.Serializable;

public class InvoiceData implements Serializable {
	public String client = "";
	public reutil.Fecha date;
	public int exempt;
	public int extraTax;
	public int extraTaxCode;
	public int net;
	public int number;
	public String paymentTerms = "";
	public String purchaseOrder = "";
	public reutil.Fecha receptionDate;
	public String rut = "";
	public int total;
	public int type;
	public int vat;
}
