package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class Retention implements Serializable {
	public String description = "";
	public int id;
	public String name = "";
	public BigDecimal percentage = BigDecimal.ZERO;
	public String siiCode = "";

	/** The retention's name with its rate, as the value dialog titles it ("Honorarios 10%"). */
	public String getTasa() {
		return name + " " + percentage.stripTrailingZeros().toPlainString() + "%";
	}
}
