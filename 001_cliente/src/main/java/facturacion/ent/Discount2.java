package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Discount2 implements Serializable {
	public long amount;
	public int cause;
	public int type;

	public Discount2() {
	}

	public Discount2(int a0, long a1) {
		cause = a0;
		amount = a1;
	}
}
