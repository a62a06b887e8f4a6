/*
 * Serializable invoice header and totals held in public fields; the string fields start empty
 * rather than null, and the amounts are whole long values with no fractional part.
 */
package facturacion.ent;

import java.io.Serializable;

public class InvoiceData implements Serializable {
	public String client = "";
	public reutil.Fecha date;
	public long exempt;
	public long extraTax;
	public int extraTaxCode;
	public long net;
	public int number;
	public String paymentTerms = "";
	public String purchaseOrder = "";
	public reutil.Fecha receptionDate;
	public String rut = "";
	public long total;
	public int type;
	public long vat;
}
