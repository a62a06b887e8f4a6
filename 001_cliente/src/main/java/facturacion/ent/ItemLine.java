package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class ItemLine implements Serializable {
	public String delta = "";
	public int drivenBy;
	public BigDecimal extraValue = BigDecimal.ZERO;
	public BigDecimal factor = BigDecimal.ZERO;
	public BigDecimal grossPrice = BigDecimal.ZERO;
	public int listId;
	public BigDecimal margin = BigDecimal.ZERO;
	public BigDecimal maxDiscount = BigDecimal.ZERO;
	public int mode;
	public BigDecimal netPrice = BigDecimal.ZERO;
	public int priceListType;
	public BigDecimal priceWithIva = BigDecimal.ZERO;
	public BigDecimal priceWithoutIva = BigDecimal.ZERO;

	public static String formatDelta(String value) {
		return "";
	}
}
