/*
 * Serializable link of a company id to a price list id.
 */
package facturacion.ent;

import java.io.Serializable;

public class CompanyPriceListLink implements Serializable {
	public int companyId;
	public int priceListId;
}
