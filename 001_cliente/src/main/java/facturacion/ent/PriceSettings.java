/*
 * Serializable settings that pair a Price with a document type, a scale, a tax mode and a tax rate
 * that starts at zero.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class PriceSettings implements Serializable {
	public int documentType;
	public Price price;
	public int scale;
	public int taxMode;
	public java.math.BigDecimal taxRate = java.math.BigDecimal.ZERO;
}
