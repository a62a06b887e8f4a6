/*
 * Records the quantity assigned to one lot, with static lookups by lot id over a Vector of
 * allocations.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class LotAllocation implements Serializable {
	public int lotId;
	public int lotNumber;
	public BigDecimal quantity = BigDecimal.ZERO;

	public static boolean containsLot(Vector a0, int a1) {
		for (Object o : a0)
			if (((LotAllocation) o).lotId == a1) return true;
		return false;
	}

	/**
	 * Returns the first match. An absent lot gives zero, so it can't be told apart from a lot
	 * holding zero.
	 */
	public static BigDecimal getLotQuantity(Vector a0, int a1) {
		for (Object o : a0)
			if (((LotAllocation) o).lotId == a1) return ((LotAllocation) o).quantity;
		return BigDecimal.ZERO;
	}
}
