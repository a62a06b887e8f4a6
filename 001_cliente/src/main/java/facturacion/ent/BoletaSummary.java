package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class BoletaSummary implements Serializable {
	public int bookId;
	public BigDecimal cancelled = BigDecimal.ZERO;
	public int count;
	public int documentType;
	public int exempt;
	public int id;
	public int iva;
	public int net;
	public int total;
	public int type;
	public BigDecimal vat = BigDecimal.ZERO;
	public int voidedCount;

	public BoletaSummary() {
	}

	public BoletaSummary(int a0) {
		id = a0;
	}

	public void reset() {
	}
}
