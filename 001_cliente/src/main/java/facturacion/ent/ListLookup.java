/*
 * Serializable bundle of a classification, commission list, price list and int price view.
 */
package facturacion.ent;

import java.io.Serializable;

public class ListLookup implements Serializable {
	public Classification classification;
	public CommissionItem commissionList;
	public PriceList priceList;
	public int priceView;
}
