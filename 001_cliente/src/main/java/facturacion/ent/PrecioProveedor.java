package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrecioProveedor implements Serializable {
	public BigDecimal alternatePrice = BigDecimal.ZERO;
	public String code = "";
	public BigDecimal discount = BigDecimal.ZERO;
	public BigDecimal netPrice = BigDecimal.ZERO;
	public String note = "";
	public String observation = "";
	public BigDecimal price = BigDecimal.ZERO;
	public int productId;
	public String reference = "";
	public BigDecimal secondPrice = BigDecimal.ZERO;
	public BigDecimal secondaryPrice = BigDecimal.ZERO;
	public String supplierCode = "";
	public int supplierId;
}
