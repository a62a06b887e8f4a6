/*
 * Holds one price-list row as public fields, with every amount starting at zero, and gives a
 * static helper that turns plain decimal text into the signed percent the rows display.
 */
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

	/** A price list's percent delta as its rows show it: signed, with a decimal comma ("+5,25%"). */
	public static String formatDelta(String value) {
		// Blank text counts as zero, and a comma is read as the decimal point, so " 5,250 " parses
		// as 5.250.
		java.math.BigDecimal d = new java.math.BigDecimal(value.trim().length() == 0 ? "0" : value.trim().replace(',', '.'));
		// Trailing zeros are dropped and a plus sign is added unless the value is negative: 5.250
		// gives "+5,25%", -3 gives "-3%" and 0 gives "+0%".
		return (d.signum() < 0 ? "" : "+") + d.stripTrailingZeros().toPlainString().replace('.', ',') + "%";
	}
}
