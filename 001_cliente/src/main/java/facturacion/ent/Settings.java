/*
 * Serializable group of configuration values: mostly int flags, plus the branch, accounting
 * period, default price list, payment condition, document format, print settings and warehouse the
 * values apply to. It has no methods, so other code reads and sets its public fields directly. The
 * strings start empty, exchangeRate starts at zero and items starts as an empty untyped Vector, so
 * reading those never gives null. The object fields start null and must be checked before use.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;
import java.math.BigDecimal;

public class Settings implements Serializable {
	public int askChannel;
	public int askPaymentCondition;
	public Branch branch;
	public int channelConfirmOff;
	public int channelRequired;
	public int checkStock;
	public int clientMode;
	public int defaultTax;
	public int condPagoOff;
	public AccountingPeriod currentPeriod;
	public int defaultPaymentType;
	public PriceList defaultPriceList;
	public int documentType;
	public BigDecimal exchangeRate = BigDecimal.ZERO;
	public int exento;
	public int fontIndex;
	public DocumentFormat format;
	public String formatCode = "";
	public int genericProducts;
	public String marginMode = "";
	public int indice;
	public Vector items = new Vector();
	public int mode;
	public int paymentButtonsMode;
	public PaymentCondition paymentCondition;
	public int paymentMode;
	public int paymentRequired;
	public int priceByClient;
	public ConfigImpresion printSettings;
	public boolean printPayments;
	public int roundingMode;
	public int showCustomerPanel;
	public int showDetail;
	public int showNetCost;
	public Warehouse warehouse;
}
