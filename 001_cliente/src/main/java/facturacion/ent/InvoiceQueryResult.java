/*
 * Serializable bundle of an invoice with its accounting period, period text, and integer display,
 * origin and tax-included codes.
 */
package facturacion.ent;

import java.io.Serializable;

public class InvoiceQueryResult implements Serializable {
	public AccountingPeriod accountingPeriod;
	public int displayOption;
	public Invoice invoice;
	public int origin;
	public String period = "";
	public int taxIncluded;
}
