package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class PriceList implements Serializable {
	public static final int BASE = 0;
	public static final int DEFAULT_KIND = 0;
	public static final int DEFAULT_TYPE = 0;
	public static final int DELTA = 2;
	public static final int DESTINO = 0;
	public static final int DRIVEN_BY_DELTA = 2;
	public static final int DRIVEN_BY_MARGIN = 3;
	public static final int DRIVEN_BY_PRICE = 1;
	public static final int GLOBAL = 0;
	public static final int MARGIN = 3;
	public static final int MARGIN_MODE = 3;
	public static final int MODE_DELTA = 2;
	public static final int MODE_MARGIN = 3;
	public static final int MODE_PRICE = 1;
	public static final int ORIGEN = 1; // Despacho a Cliente's partial list (notaOrigen; DESTINO its global one), as PARTIAL
	public static final int PARCIAL = 1;
	public static final int PARTIAL = 1;
	public static final int PRICE = 1;
	public static final int PRICE_MODE = 1;
	public static final int PRIORITY_FACTOR = 2;
	public static final int PRIORITY_MARGIN = 3;
	public static final int PRIORITY_PRICE = 1;
	public static final int PRODUCTS = 0; // the type of the global lists (of products), as GLOBAL
	public static final int TAX_INCLUDED = 1;
	public static final int TIPO_LISTA = -1; // the lists the copy of products and prices offers as destination: every list (PriceListDialog), global or partial
	public static final int TYPE = 0;
	public static final int TYPE_PARTIAL = 1;
	public static final int TYPE_PRIMARY = 0; // the Boleta's global list (caja), as GLOBAL
	public static final int TYPE_SECONDARY = 1; // its partial list (client2), as PARTIAL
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
	public java.util.Map<Integer, BigDecimal> prices = new java.util.HashMap<Integer, BigDecimal>(); // by product id, when asked with its prices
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

	public String toString() {
		return name;
	}

	/** The gross price of a net one, adding the VAT at the given rate (percent). */
	public static BigDecimal grossFromNet(BigDecimal net, BigDecimal ivaRate, int taxType) {
		return net.multiply(new BigDecimal(100).add(ivaRate)).divide(new BigDecimal(100), 7, BigDecimal.ROUND_HALF_UP);
	}

	/** The product's price in this list as the server gave it with its prices (gross if the list's prices include VAT), or null if the list doesn't have it. */
	public BigDecimal getPrice(int productId, int quantity) {
		return prices.get(productId);
	}

	/**
	 * The margin (percent) of a net price over its cost, by the margin type: "D" the price is the cost divided by (1 - margin),
	 * any other ("M") the cost times (1 + margin); zero when the amount it divides by is zero.
	 */
	public static BigDecimal margin(BigDecimal net, BigDecimal cost, String type) {
		BigDecimal base = type.equals("D") ? net : cost;
		if (base.signum() == 0) return BigDecimal.ZERO;
		return net.subtract(cost).multiply(new BigDecimal(100)).divide(base, 4, java.math.RoundingMode.HALF_UP);
	}

	/** The margin (percent) of the net price a0 over the cost a1 by the margin type a2 (as margin does), to a5 decimals. */
	public static BigDecimal marginFromPrice(BigDecimal a0, BigDecimal a1, String a2, BigDecimal a3, BigDecimal a4, int a5) {
		return margin(a0, a1, a2).setScale(a5, java.math.RoundingMode.HALF_UP);
	}

	/** As margin. */
	public static BigDecimal marginPercent(BigDecimal a0, BigDecimal a1, String a2) {
		return margin(a0, a1, a2);
	}

	/** The net price of a gross one, taking out the VAT at the given rate (percent). */
	public static BigDecimal netFromGross(BigDecimal gross, BigDecimal ivaRate, int taxType) {
		return gross.multiply(new BigDecimal(100)).divide(new BigDecimal(100).add(ivaRate), 7, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * The price of the cost a0 with the margin a1 (percent) by the margin type a2: "D" the cost divided by (1 - margin), any other
	 * ("M") the cost times (1 + margin); to a5 decimals; with a7, rounded by the Fórmula de Redondeo de Precios a6 (redondear).
	 * The other arguments don't change it.
	 */
	public static BigDecimal priceFromMargin(BigDecimal a0, BigDecimal a1, String a2, BigDecimal a3, BigDecimal a4, int a5, Vector a6, boolean a7) {
		BigDecimal m = a1.movePointLeft(2);
		BigDecimal p;
		if (!"D".equals(a2)) p = a0.multiply(BigDecimal.ONE.add(m)).setScale(a5, java.math.RoundingMode.HALF_UP);
		else p = BigDecimal.ONE.compareTo(m) == 0 ? BigDecimal.ZERO : a0.divide(BigDecimal.ONE.subtract(m), a5, java.math.RoundingMode.HALF_UP);
		return a7 ? redondear(p, a6) : p;
	}

	// Al múltiplo más cercano del intervalo del tramo (RedondeoPrecios) con el mayor "desde" que el precio alcanza: de 10 en 10, 104 da 100 y 108 da 110.
	public static BigDecimal redondear(BigDecimal precio, Vector reglas) {
		RedondeoPrecios tramo=null;
		for(Object o: reglas) {
			RedondeoPrecios t=(RedondeoPrecios)o;
			if(precio.compareTo(t.desde)>=0 && (tramo==null || t.desde.compareTo(tramo.desde)>0)) tramo=t;
		}
		if(tramo==null || tramo.intervalo==null || tramo.intervalo<=0) return precio;
		BigDecimal n=new BigDecimal(tramo.intervalo);
		return precio.divide(n,0,java.math.RoundingMode.HALF_UP).multiply(n);
	}
}
