package facturacion.ent;

import java.io.Serializable;

/** Sale data of a document: its seller and the sale's observation. */
public class SalesData implements Serializable {
	public String observation = "";
	public int sellerCategory;
	public String sellerCode = "";
	public String sellerName = "";
}
