/*
 * Serializable general configuration: defaults (authorizer, cash box, cost centre, expense type,
 * format, price mode, document type), discount, margin, stock and ticket modes, currency and print
 * options, and a raw Vector of pending guides.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Config implements Serializable {
	public int confirmCurrency;
	public int defaultAuthorizerId;
	public CashBox defaultCashBox;
	public int defaultCostCenterId;
	public int defaultExpenseTypeId;
	public int defaultFormat;
	public int defaultPriceMode;
	public int discountMode;
	public String documentKinds = "";
	public int documentTypeId;
	public int dueDays;
	public String exchangeEmail = "";
	public int extendedDetail;
	public String marginMode = "";
	public int multiCurrency;
	public String numberFormat = "";
	public Vector pendingGuides = new Vector();
	public boolean printEnabled;
	public Units printSettings;
	public int pricesWithTax;
	public int purchaseOrder;
	/**
	 * These two requirements are booleans, while most other options here are int flags.
	 */
	public boolean requiresCostCenter;
	public boolean requiresExpenseType;
	public int showCost;
	public int stockMode;
	public int ticketMode;
	public int useLastPrice;
}
