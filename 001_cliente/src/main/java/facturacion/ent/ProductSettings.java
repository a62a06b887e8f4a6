/*
 * Holds product settings: seven int fields, zero until set, and a priceDisplay string that starts
 * empty.
 */
package facturacion.ent;

import java.io.Serializable;

public class ProductSettings implements Serializable {
	public int allowEmptyCode;
	public int autoCode;
	public int categoryRequired;
	public int codeMode;
	public int descriptionFirst;
	public String priceDisplay = "";
	public int priceListMode;
	public int showCategoryField;
}
