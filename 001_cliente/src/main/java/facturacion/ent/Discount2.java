package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Discount2 implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public int cause;
	public int type;

	public Discount2() {
	}

	public Discount2(int a0, long a1) {
	}
}
