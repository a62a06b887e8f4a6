package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class PriceList implements Serializable {
	public static final int BASE = 1;
	public static final int DEFAULT_KIND = 2;
	public static final int DEFAULT_TYPE = 3;
	public static final int DELTA = 4;
	public static final int DESTINO = 5;
	public static final int DRIVEN_BY_DELTA = 6;
	public static final int DRIVEN_BY_MARGIN = 7;
	public static final int DRIVEN_BY_PRICE = 8;
	public static final int GLOBAL = 9;
	public static final int MARGIN = 10;
	public static final int MARGIN_MODE = 11;
	public static final int MODE_DELTA = 12;
	public static final int MODE_MARGIN = 13;
	public static final int MODE_PRICE = 14;
	public static final int ORIGEN = 15;
	public static final int PARCIAL = 16;
	public static final int PARTIAL = 17;
	public static final int PRICE = 18;
	public static final int PRICE_MODE = 19;
	public static final int PRIORITY_FACTOR = 20;
	public static final int PRIORITY_MARGIN = 21;
	public static final int PRIORITY_PRICE = 22;
	public static final int PRODUCTS = 23;
	public static final int TAX_INCLUDED = 24;
	public static final int TIPO_LISTA = 25;
	public static final int TYPE = 26;
	public static final int TYPE_PARTIAL = 27;
	public static final int TYPE_PRIMARY = 28;
	public static final int TYPE_SECONDARY = 29;
	public int active;
	public BigDecimal additionalValue = BigDecimal.ZERO;
	public int appliesTo;
	public int baseListId;
	public int costIncludesTax;
	public String description = "";
	public int id;
	public int linkedItems;
	public Vector marginRules = new Vector();
	public BigDecimal maxDiscount = BigDecimal.ZERO;
	public String name = "";
	public int priceIncludesTax;
	public int priority;
	public int priorityMode;
	public BigDecimal productFactor = BigDecimal.ZERO;
	public BigDecimal productMargin = BigDecimal.ZERO;
	public int quantityPricing;
	public int roundGross;
	public int roundGrossPrices;
	public int roundNet;
	public int roundNetPrices;
	public int roundWeightedPrices;
	public BigDecimal serviceFactor = BigDecimal.ZERO;
	public BigDecimal serviceMargin = BigDecimal.ZERO;
	public int showInItems;
	public int taxIncluded;
	public int taxMode;
	public int type;
	public int visibleInProducts;
	public int weighted;
	public int weightedPrices;
	public int weightedPricing;

	public static BigDecimal computePrice(BigDecimal a0, BigDecimal a1, String a2, BigDecimal a3, BigDecimal a4, int a5, Vector a6, boolean a7) {
		return BigDecimal.ZERO;
	}

	public BigDecimal getPrice(int a0, int a1) {
		return BigDecimal.ZERO;
	}

	public static BigDecimal margin(BigDecimal a0, BigDecimal a1, int a2) {
		return BigDecimal.ZERO;
	}

	public static BigDecimal marginFromPrice(BigDecimal a0, BigDecimal a1, String a2, BigDecimal a3, BigDecimal a4, int a5) {
		return BigDecimal.ZERO;
	}

	public static BigDecimal marginPercent(BigDecimal a0, BigDecimal a1, int a2) {
		return BigDecimal.ZERO;
	}

	public static BigDecimal priceFromMargin(BigDecimal a0, BigDecimal a1, String a2, BigDecimal a3, BigDecimal a4, int a5, Vector a6, boolean a7) {
		return BigDecimal.ZERO;
	}
}
