package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class ExtraTax implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public int creditable;
}
