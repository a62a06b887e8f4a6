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

	/** The windows set and read the price, second price, code and note under several names; PurchasePriceDialog shows and sets price, code and
	 * note, and the server stores those and alternatePrice. On opening (alAceptar false) each takes the value a window set under another name;
	 * then, and on accepting, every name takes it. */
	public void unir(boolean alAceptar) {
		if (!alAceptar) {
			if (price.signum() == 0) price = netPrice;
			if (alternatePrice.signum() == 0) alternatePrice = secondPrice.signum() != 0 ? secondPrice : secondaryPrice;
			if (code.length() == 0) code = supplierCode.length() != 0 ? supplierCode : reference;
			if (note.length() == 0) note = observation;
		}
		netPrice = price;
		secondPrice = secondaryPrice = alternatePrice;
		supplierCode = reference = code;
		observation = note;
	}
}
