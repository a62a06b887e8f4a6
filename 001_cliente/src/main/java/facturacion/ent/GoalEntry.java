/*
 * Serializable monthly seller goal; the boxed amount may be null until set.
 */
package facturacion.ent;

import java.io.Serializable;

public class GoalEntry implements Serializable {
	public Long amount;
	public int month;
	public int sellerId;
	public int year;
}
