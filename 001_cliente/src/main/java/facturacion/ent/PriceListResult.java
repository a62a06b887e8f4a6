/*
 * Serializable result that pairs a price list with a category, classification and subcategory and
 * three int codes for price type and view.
 */
package facturacion.ent;

import java.io.Serializable;

public class PriceListResult implements Serializable {
	public Category category;
	public Classification classification;
	public PriceList priceList;
	public int priceType;
	public int priceView;
	public Subcategory subcategory;
	public int viewType;
}
