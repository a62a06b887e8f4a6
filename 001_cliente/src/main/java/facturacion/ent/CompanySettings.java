/*
 * Serializable company settings: code, payment condition, currency flags, credit note type,
 * purchase order and preview print formats, price list and item code option.
 */
package facturacion.ent;

import java.io.Serializable;

public class CompanySettings implements Serializable {
	public String companyCode = "";
	public PaymentCondition condicionPago;
	public int confirmarMoneda;
	public int creditNoteType;
	public OrderPrintConfig formatoOrdenCompra;
	public int kind;
	public String listaPrecios = "";
	public PageLayout2 previewFormat;
	public int showItemCode;
	public int usaMonedas;
}
