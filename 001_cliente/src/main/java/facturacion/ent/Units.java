/*
 * Holds a document's print layout settings: integer flags, sizes in millimetres, texts, and codes
 * for where the signature and regards go. applyDefaults turns the millimetre sizes into the point
 * fields the printer reads (pageWidth, pageHeight, pageLength, offsetX, offsetY). It must
 * therefore run after the millimetre fields are set and before those point fields are used. Every
 * static converter applies the same millimetre-to-point rounding.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class Units implements Serializable {
	/**
	 * The placement codes come in groups that reuse the values 1, 2 and 3, so a value stored
	 * through one name equals the constant with the same value in any other group.
	 */
	public static final int BELOW_WITH_REGARDS = 1;
	public static final int BELOW_WITH_REGARDS_AND_SIGNATURE = 3;
	public static final int BELOW_WITH_SIGNATURE = 2;
	public static final int BOTTOM_ATTE = 1;
	public static final int BOTTOM_ATTE_SIGN = 3;
	public static final int BOTTOM_ATTE_SIGNATURE = 3;
	public static final int BOTTOM_SIGN = 2;
	public static final int BOTTOM_SIGNATURE = 2;
	public static final int SELLER_BELOW_ATT = 1;
	public static final int SELLER_BELOW_ATT_SIGN = 3;
	public static final int SELLER_BELOW_SIGN = 2;
	public static final int SIGNATURE_FULL = 3;
	public static final int SIGNATURE_GREETING = 2;
	public static final int SIGNATURE_LINE = 1;
	public static final int SIGNER_BOTTOM_REGARDS = 1;
	public static final int SIGNER_BOTTOM_REGARDS_SIGNATURE = 3;
	public static final int SIGNER_BOTTOM_SIGNATURE = 2;
	public String acceptanceNote = "";
	public String acceptanceText = "";
	public int adjustX;
	public int adjustY;
	public String afterDetailsText = "";
	public int barStyle;
	public String beforeDetailsText = "";
	public int centerLines;
	public int clientStyle;
	public String closingNote = "";
	public String customFooter = "";
	public String defaultFooter = "";
	public int detailFontSize;
	public int detailImageBelow;
	public int extendedDetailAsAnnex;
	public int firstLineIsTitle;
	public int firstLineX;
	public int firstLineY;
	public String fontName = "";
	public int fontSize;
	public Vector footerItems = new Vector();
	public String footerLine = "";
	public int footerSingleLine;
	public int gridStyle;
	public int headerBold;
	public int headerBordered;
	public int headerCentered;
	public int headerFontSize;
	public int headerLogoHeight;
	public int headerLogoWidth;
	public String headerSubtitle = "";
	public String headerText = "";
	public int headerTextX;
	public int headerTextY;
	public int headerTitle;
	public int height;
	public int horizontal;
	public int imageBelowText;
	public int imagesOnDetailPages;
	public int includeAcceptance;
	public String introNote = "";
	public String isoCode = "";
	public int justifyDescription;
	public int landscape;
	public String leftTotalsText = "";
	public int leftTotalsTitle;
	public int lineSpacing;
	public int logoHeight;
	public int logoMaxHeight;
	public int logoMaxWidth;
	public int logoRight;
	public int logoWidth;
	public int maxPages;
	public String notes = "";
	public String numberPrefix = "";
	public int numberWithYear;
	public int offsetX;
	public int offsetY;
	public int pageHeight;
	public int pageLength;
	public int pageWidth;
	public int paperHeight;
	public int paperWidth;
	public String prefix = "";
	public int printAcceptance;
	public int printAddress;
	public int printArea;
	public int printCity;
	public int printCommune;
	public int printFax;
	public boolean printFormat;
	public int printHeaderLogo;
	public int printLogo;
	public int printPhone;
	public int printSignatureImage;
	public int sellerPlace;
	public String sellerTitle = "";
	public int showAddress;
	public int showCity;
	public int showCode;
	public int showCodeB;
	public int showCodeC;
	public int showCommune;
	public int showFax;
	public int showItemCodes;
	public int showItemNumbers;
	public int showNumber;
	public int showPhone;
	public int showSignatureImage;
	public int showUnit;
	public int showUnits;
	public int showValidityDays;
	public int showYear;
	public int signLeft;
	public int signatureLeft;
	public int signatureMode;
	public String signatureTitle = "";
	public int uppercaseDetails;
	public int useCustomFooter;
	public int verticalAlign;
	public int width;

	/** The paper (letter while not set), its print area and adjustment are set in millimetres; the quote printer draws in points. */
	public void applyDefaults() {
		// Example: a paper width of 0 falls back to 216 mm, and 216 × 72 / 25.4 = 612.28 rounds to
		// 612 points; the 279 mm default height gives 790.87, so 791.
		pageWidth = toPoints(paperWidth == 0 ? 216 : paperWidth);
		pageHeight = toPoints(paperHeight == 0 ? 279 : paperHeight);
		// A print area of 0 makes the printable length the full page height; any other value is
		// taken in millimetres, so 200 mm gives 566.93, rounded to 567 points.
		pageLength = printArea == 0 ? pageHeight : toPoints(printArea);
		// Adjustments keep their sign: -5 mm gives -360 / 25.4 = -14.17, which Math.round takes to
		// -14.
		offsetX = toPoints(adjustX);
		offsetY = toPoints(adjustY);
		if (detailFontSize == 0) detailFontSize = 8; // never saved: the first size its settings window offers (a line of size 0 has no height)
	}

	/**
	 * value * 72 is computed in int before the division by the double 25.4, and the quotient is
	 * rounded half up to whole points; 10 mm gives 28.35, so 28.
	 */
	public static int convert(int value) {
		return (int) Math.round(value * 72 / 25.4);
	}

	public static int convertPixels(int value) {
		return (int) Math.round(value * 72 / 25.4);
	}

	public static int convertir(int value) {
		return (int) Math.round(value * 72 / 25.4);
	}

	public static int fromMillimeters(int value) {
		return (int) Math.round(value * 72 / 25.4);
	}

	public static int mm(int value) {
		return (int) Math.round(value * 72 / 25.4);
	}

	public static int scale(int value) {
		return (int) Math.round(value * 72 / 25.4);
	}

	public static int toDots(int value) {
		return (int) Math.round(value * 72 / 25.4);
	}

	public static int toPixels(int value) {
		return (int) Math.round(value * 72 / 25.4);
	}

	/**
	 * This is the converter applyDefaults calls; each converter above returns the same result for
	 * any input.
	 */
	public static int toPoints(int value) {
		return (int) Math.round(value * 72 / 25.4);
	}
}
