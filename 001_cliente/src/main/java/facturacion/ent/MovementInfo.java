package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class MovementInfo implements Serializable {
	public static final int TYPE_ADVERTISING = 1;
	public static final int TYPE_MOVEMENT = 2;
	public BigDecimal ammount = BigDecimal.ZERO;
	public String description = "";
	public int id;
	public int kind;
	public int mode;
	public BigDecimal percent = BigDecimal.ZERO;
	public int status;
	public int type;
	public Vat vat = new Vat();

	public static class Vat implements Serializable {
		public int vatType;
	}
}
