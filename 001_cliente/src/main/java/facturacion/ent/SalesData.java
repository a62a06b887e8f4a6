package facturacion.ent;

import java.io.Serializable;

/** Sale data of a document: its seller, the seller's commission and the sale's observation. */
public class SalesData implements Serializable {
	public java.math.BigDecimal commission = java.math.BigDecimal.ZERO;
	public String observation = "";
	public int sellerCategory;
	public String sellerCode = "";
	public String sellerName = "";
}
