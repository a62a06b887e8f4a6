package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class QuotationDetail implements Serializable {
	public String description = "";
	public int kind;
	public int lineNumber;
	public int productCode;
	public ItemProperties properties;
	public BigDecimal quantity = BigDecimal.ZERO;
	public String reference = "";
	public int type;
	public String unitName = "";
}
