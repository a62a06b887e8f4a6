/*
 * Serializable summary of counts and amounts for a book and document type.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class BoletaSummary implements Serializable {
	public int bookId;
	public int cancelled;
	public int count;
	public int documentType;
	public long exempt;
	public int id;
	public long iva;
	public long net;
	public long total;
	public int type;
	public BigDecimal vat = BigDecimal.ZERO;
	public int voidedCount;

	public BoletaSummary() {
	}

	public BoletaSummary(int a0) {
		id = a0;
	}

	/**
	 * Zeroes every count and amount but keeps id, bookId, type and documentType, so the same
	 * summary can be refilled.
	 */
	public void reset() {
		cancelled = count = voidedCount = 0;
		exempt = iva = net = total = 0;
		vat = BigDecimal.ZERO;
	}
}
