package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

/** A liquidación expense (publicidad, grúa), a Product2 as its pickers take it (its id, description, kind, percent, status and type are Product2's). */
public class MovementInfo extends Product2 {
	public static final int TYPE_ADVERTISING = 1;
	public static final int TYPE_MOVEMENT = 2;
	public BigDecimal ammount = BigDecimal.ZERO;
	public int mode;
	public Vat vat = new Vat();

	public static class Vat implements Serializable {
		public int vatType;
	}
}
