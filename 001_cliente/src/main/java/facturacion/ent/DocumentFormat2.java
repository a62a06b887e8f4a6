/*
 * Print settings for a second document layout: page and label sizes, margins and offsets, fonts,
 * titles, footer texts and show flags kept as ints. prepare and recalculate fill only the sides
 * still at zero with letter size in points, leaving sizes already set as they are.
 */
package facturacion.ent;

import java.io.Serializable;

public class DocumentFormat2 implements Serializable {
	/**
	 * GREETING_AND_BOX (3) is the sum of BOX (1) and GREETING (2).
	 */
	public static final int SIGNATURE_BOX = 1;
	public static final int SIGNATURE_GREETING = 2;
	public static final int SIGNATURE_GREETING_AND_BOX = 3;
	public String acceptanceNote = "";
	public int appendYear;
	public int boldTitle;
	public String closingText = "";
	public String customFooter = "";
	public String defaultFooter = "";
	public String defaultNotes = "";
	public int firstRowTitle;
	public String fontName = "";
	public int fontSize;
	public String footerAltText = "";
	public int footerMode;
	public String footerText = "";
	public int headerBordered;
	public int headerCentered;
	public int headerFontSize;
	public String headerSubtitle = "";
	public String headerTitle = "";
	public int height;
	public String introText = "";
	public int landscape;
	public int logoHeight;
	public int logoWidth;
	public int multilineDescriptions;
	public int numberingMode;
	public int offsetX;
	public int offsetY;
	public int padX;
	public int padY;
	public int pageHeight;
	public int pageWidth;
	public int sellerSignatureLeft;
	public int showAddress;
	public int showCity;
	public int showCode;
	public int showCommune;
	public int showCompanyData;
	public int showCustomerAcceptance;
	public int showFax;
	public int showLogo;
	public int showNumber;
	public int showPhone;
	public int showPrintDialog;
	public int signatureMode;
	public int spacing;
	public String title = "";
	public String titleComment = "";
	public int underlineTitle;
	public int useCustomFooter;
	public int width;

	/** Before printing: the page in printer points (letter, 216 x 279 mm, while not set). */
	public void prepare() {
		// Unlike DocumentFormat.prepare, a size already set is neither converted nor touched, so
		// repeated calls change nothing.
		if (pageWidth == 0) pageWidth = toPoints(216);
		if (pageHeight == 0) pageHeight = toPoints(279);
	}

	/** The same for the label order's page (width and height). */
	public void recalculate() {
		if (width == 0) width = toPoints(216);
		if (height == 0) height = toPoints(279);
	}

	/**
	 * Same formula as DocumentFormat.toUnits: 279 mm gives 20088 / 25.4 = 790.87, rounded to 791.
	 */
	public static int scale(int value) {
		return (int) Math.round(value * 72 / 25.4);
	}

	/** Millimetres to printer points (1/72 inch). */
	public static int toPoints(int value) {
		// The conversion is left to reutil.UtilI.getPixeles; prepare and recalculate use this
		// method, not scale.
		return reutil.UtilI.getPixeles(value);
	}
}
