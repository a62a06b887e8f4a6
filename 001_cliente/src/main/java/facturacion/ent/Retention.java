package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Retention implements Serializable {
	public String description = "";
	public int id;
	public String name = "";
	public BigDecimal percentage = BigDecimal.ZERO;
	public String siiCode = "";

	public BigDecimal getTasa() {
		return BigDecimal.ZERO;
	}
}
