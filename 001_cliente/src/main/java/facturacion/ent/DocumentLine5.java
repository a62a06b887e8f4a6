package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class DocumentLine5 implements Serializable {
	public static final int UNIT_CM = 1;
	public BigDecimal area;
	public String code = "";
	public String description = "";
	public int dimensionUnit;
	public BigDecimal discountAmount = BigDecimal.ZERO;
	public BigDecimal discountPercent = BigDecimal.ZERO;
	public BigDecimal length = BigDecimal.ZERO;
	public int lineType;
	public int productId;
	public BigDecimal quantity = BigDecimal.ZERO;
	public String supplierCode = "";
	public TaxType taxType;
	public BigDecimal total = BigDecimal.ZERO;
	public String unit = "";
	public BigDecimal unitPrice = BigDecimal.ZERO;
	public BigDecimal width = BigDecimal.ZERO;

	public static boolean hasDiscount(Vector value) {
		for (Object o : value)
			if (((DocumentLine5) o).discountPercent.signum() != 0 || ((DocumentLine5) o).discountAmount.signum() != 0) return true;
		return false;
	}
}
