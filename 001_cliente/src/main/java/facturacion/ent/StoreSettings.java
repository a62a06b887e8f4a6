/*
 * Serializable group of store configuration values: int flags for confirmations, requirements and
 * displayed columns, plus a default payment detail, payment terms, price list and preview layout.
 * It has no methods. The object defaults start null and the two strings start empty.
 */
package facturacion.ent;

import java.io.Serializable;

public class StoreSettings implements Serializable {
	public int allowNoClient;
	public int checkStock;
	public int confirmCostCenter;
	public int confirmCurrency;
	public int confirmPaymentTerms;
	public PaymentDetail defaultPaymentDetail;
	public PaymentTerms defaultPaymentTerms;
	public PriceList defaultPriceList;
	public int discountMode;
	public String documentOption = "";
	public int lastPriceFirst;
	public String marginMode = "";
	public FormatoImpresion previewLayout;
	public int requireCostCenter;
	public int requireDeliveryDate;
	public int showCodeColumn;
	public int showLocationsOption;
	public int showNetCost;
	public int showValuesOption;
	public int useCurrency;
	public int vatMode;
}
