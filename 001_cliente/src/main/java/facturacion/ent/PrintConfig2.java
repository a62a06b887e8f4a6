/*
 * Serializable layout for a printed document: paper, adjustments, logo limits, header, footer and
 * notes texts, signature constants 1 to 3 and many show flags. init fills pageWidth, pageHeight,
 * offsetX and offsetY from paperWidth, paperHeight, adjustX and adjustY, which keep their
 * millimetres, so repeating it gives the same page and offsets. It converts logoMaxWidth and
 * logoMaxHeight in place, so each extra call converts those again.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class PrintConfig2 implements Serializable {
	public static final int SIGNATURE_FULL = 3;
	public static final int SIGNATURE_GREETING = 2;
	public static final int SIGNATURE_LINE = 1;
	public String acceptanceText = "";
	public Address address;
	public int adjustX;
	public int adjustY;
	public Vector boldLines = new Vector();
	public int centerLines;
	public int detailPages;
	public int extendedDetailAsAnnex;
	public int firstLineTitle;
	public int firstLineX;
	public int firstLineY;
	public String fontName = "";
	public int fontSize;
	public Vector footerItems = new Vector();
	public String footerLine = "";
	public int footerSingleLine;
	public String footerText = "";
	public int headerBorder;
	public int headerCentered;
	public String headerText = "";
	public String highlightEnd = "";
	public String highlightStart = "";
	public int includeAcceptance;
	public String isoCode = "";
	public int landscape;
	public int lineSpacing;
	public int logoMaxHeight;
	public int logoMaxWidth;
	public int logoRight;
	public String notesText = "";
	public int numberWithYear;
	public int offsetX;
	public int offsetY;
	public int pageHeight;
	public int pageWidth;
	public int paperHeight;
	public int paperWidth;
	public int printLogo;
	public int selectPrinter;
	public int sellerLeft;
	public int sellerPlacement;
	public int showAddress;
	public int showCity;
	public int showCommune;
	public int showCustomerAcceptance;
	public int showDocumentData;
	public int showFax;
	public int showItemCode;
	public int showItemNumber;
	public int showLogo;
	public int showPhone;
	public int showUnits;
	public int showValidityDays;
	public int showYear;
	public int signatureLayout;
	public int signatureMode;
	public int singleLineAddress;
	public String textAfterDetails = "";
	public String textBeforeDetails = "";
	public String titleText = "";
	public int uppercaseDetails;
	public int verticalAlign;
	public int wrapDescription;

	/** The paper (letter while not set), its adjustment and the logo space are set in millimetres; the quote printer draws in points. */
	public void init() {
		// A zero paper width means it was not set, so pageWidth becomes toPixels(216) while
		// paperWidth itself stays zero.
		pageWidth = toPixels(paperWidth == 0 ? 216 : paperWidth);
		pageHeight = toPixels(paperHeight == 0 ? 279 : paperHeight);
		// Any value offsetX and offsetY held before is replaced, because they are always
		// recomputed from adjustX and adjustY.
		offsetX = toPixels(adjustX);
		offsetY = toPixels(adjustY);
		// Unlike the page fields, the logo limits are read from and written to the same field, so
		// they are in points only after init.
		logoMaxWidth = toPixels(logoMaxWidth);
		logoMaxHeight = toPixels(logoMaxHeight);
	}

	/** Millimetres to printer points (1/72 inch). */
	public static int toPixels(int value) {
		// Delegates to reutil.UtilI.getPixeles, so init's six conversions all share one rule.
		return reutil.UtilI.getPixeles(value);
	}
}
