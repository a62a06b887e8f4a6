/*
 * Holds one lot of a product: code, number, expiry date, note and a stock starting at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductLot implements Serializable {
	public String code = "";
	public reutil.Fecha expiryDate;
	public int id;
	public int lotNumber;
	public String observation = "";
	public int productId;
	public BigDecimal stock = BigDecimal.ZERO;
}
