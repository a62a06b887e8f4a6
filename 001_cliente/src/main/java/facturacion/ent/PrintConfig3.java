/*
 * Serializable print settings: adjustments, first line position, font, line spacing, logo
 * placement flags, porte sizes, show and uppercase flags, and texts placed before and after the
 * details and left of the totals. It has no methods, so any unit conversion happens outside it.
 */
package facturacion.ent;

import java.io.Serializable;

public class PrintConfig3 implements Serializable {
	public int adjustX;
	public int adjustY;
	public int centerTopLines;
	public int firstLineX;
	public int firstLineY;
	public String fontName = "";
	public int fontSize;
	public int horizontal;
	public int lineSpacing;
	public int logoBeside;
	public int logoOnRight;
	public int porteHeight;
	public int porteWidth;
	public int showItemCodes;
	public String textAfterDetails = "";
	public String textBeforeDetails = "";
	public String textLeftOfTotals = "";
	public int topFirstLineTitle;
	public String topText = "";
	public int totalsFirstLineTitle;
	public int uppercaseDetails;
}
