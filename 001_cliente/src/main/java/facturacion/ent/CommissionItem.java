/*
 * Serializable commission item naming a discount rule and a margin rule by id, with a
 * default-for-new-sellers flag.
 */
package facturacion.ent;

import java.io.Serializable;

public class CommissionItem implements Serializable {
	public int defaultForNewSellers;
	public int discountRuleId;
	public int id;
	public int marginRuleId;
	public String name = "";
}
