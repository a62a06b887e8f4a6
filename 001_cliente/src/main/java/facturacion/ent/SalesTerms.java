package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

/** The seller terms a document carries: the seller's code, category and commission. */
public class SalesTerms implements Serializable {
	public BigDecimal commission = BigDecimal.ZERO;
	public int sellerCategory;
	public String sellerCode = "";
}
