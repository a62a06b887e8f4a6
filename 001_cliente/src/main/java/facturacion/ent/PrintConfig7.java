/*
 * Serializable print layout with page size, logo sizes, header, footer and detail texts, font
 * sizes and many show flags, plus signature and footer item vectors that start empty. loadDefaults
 * replaces pageWidth and pageHeight, which are kept in millimetres, with their point values in the
 * same fields. It must run once for each loaded object, because a second call would treat points
 * as millimetres. Offsets, logo sizes and printAreaSize are left as stored.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class PrintConfig7 implements Serializable {
	public int bottomReserve;
	public int centerLines;
	public String closingText = "";
	public String customFooter = "";
	public String defaultFooter = "";
	public int detailFontSize;
	public int firstLineIsTitle;
	public int firstLineX;
	public int firstLineY;
	public String fontName = "";
	public int fontSize;
	public Vector footerItems = new Vector();
	public String footerLine = "";
	public int gridStyle;
	public int headerBold;
	public int headerCentered;
	public int headerFontSize;
	public int headerFrame;
	public String headerRightText = "";
	public String headerText = "";
	public int headerX;
	public int headerY;
	public String introText = "";
	public int landscape;
	public int leftTextTitle;
	public int lineSpacing;
	public int linesFontSize;
	public int logoHeight;
	public int logoMaxHeight;
	public int logoMaxWidth;
	public int logoOnRight;
	public int logoWidth;
	public int numberWithYear;
	public int offsetX;
	public int offsetY;
	public int pageBottom;
	public int pageHeight;
	public int pageWidth;
	public int printAreaSize;
	public int printLogo;
	public int showAddress;
	public int showCity;
	public int showCommune;
	public int showCostCenter;
	public int showFax;
	public int showInternalCodes;
	public int showItemNumbers;
	public int showLineNumber;
	public int showLogo;
	public int showPhone;
	public int showSupplierCodes;
	public int showYear;
	public Vector signatures = new Vector();
	public String textAfterDetails = "";
	public String textBeforeDetails = "";
	public String textLeftOfTotals = "";
	public String topText = "";
	public int uppercaseDetails;
	public int useCustomFooter;
	public int useFooterLine;
	public int wrapDescription;

	/** Before printing: the page size, stored in mm (letter, 216 x 279, while not set), in printer points. */
	public void loadDefaults() {
		// A zero width means it was not set and becomes 216 before conversion, so after the call
		// pageWidth holds toPoints(216) instead of zero.
		pageWidth = toPoints(pageWidth == 0 ? 216 : pageWidth);
		pageHeight = toPoints(pageHeight == 0 ? 279 : pageHeight);
	}

	/** Millimetres to printer points (1/72 inch). */
	public static int toPoints(int value) {
		// Delegates to reutil.UtilI.getPixeles, so width and height follow one rule.
		return reutil.UtilI.getPixeles(value);
	}
}
