package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Holds one flat row of product data. Codes, names and labels are strings starting empty, and
 * amounts start at BigDecimal zero, so no field begins null except through assignment.
 */
public class ProductRow implements Serializable {
	public String additionalTax = "";
	public String barcode = "";
	public String category = "";
	public String code = "";
	public BigDecimal cost = BigDecimal.ZERO;
	public String description = "";
	public int id;
	public BigDecimal kilos = BigDecimal.ZERO;
	public String location = "";
	public BigDecimal price = BigDecimal.ZERO;
	public String provider = "";
	public BigDecimal stock = BigDecimal.ZERO;
	public String subcategory = "";
	public String unit = "";
}
