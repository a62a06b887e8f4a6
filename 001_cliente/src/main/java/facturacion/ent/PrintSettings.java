/*
 * Holds the settings for printing one layout: page size, header, footer, signature, notes and
 * font. All numeric options are ints that stay zero until set. Strings start empty and
 * defaultParagraphs starts as an empty Vector. applyDefaults turns the page size into printer
 * points.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class PrintSettings implements Serializable {
	/**
	 * Its value, 3, equals SIGNATURE_LINE | SIGNATURE_TEXT taken bitwise.
	 */
	public static final int SIGNATURE_BOTH = 3;
	public static final int SIGNATURE_LINE = 1;
	public static final int SIGNATURE_TEXT = 2;
	public int bottomSpacing;
	public int compactHeader;
	public String defaultFooter = "";
	public String defaultFooterText = "";
	public Vector<reutil.TextoRico> defaultParagraphs = new Vector<reutil.TextoRico>();
	public int fitToPage;
	public String fontName = "";
	public int fontSize;
	public String footerText = "";
	public int headerAlignment;
	public int headerBold;
	public int headerOffsetX;
	public int headerOffsetY;
	public int headerSpacing;
	public String headerText = "";
	public int height;
	public int landscape;
	public String name = "";
	public int offsetX;
	public int offsetY;
	public int orientation;
	public int pageHeight;
	public int pageWidth;
	public String postItemsNote = "";
	public String preItemsNote = "";
	public String printerName = "";
	public int rightAlignDescription;
	public int showCode;
	public int showCodeColumn;
	public int showHeaderBox;
	public int showHeaderLine;
	public int showLogo;
	public int showNumber;
	public int showNumberColumn;
	public int showSignature;
	public int signatureMode;
	public int signaturePosition;
	public int titleBold;
	public int topSpacing;
	public int useCustomFooter;
	public int useFooterText;
	public int width;
	public int wrapDescription;
	public int x;
	public int y;

	/** Before printing: the page (pageWidth x pageHeight mm; letter, 216 x 279, while not set) in printer points, as x, y, width, height or pageWidth, pageHeight. */
	public void applyDefaults() {
		// The chained assignment gives x, width and pageWidth the same scaled value; from then on
		// pageWidth holds points rather than millimetres.
		x = width = pageWidth = scale(pageWidth == 0 ? 216 : pageWidth);
		y = height = pageHeight = scale(pageHeight == 0 ? 279 : pageHeight);
	}

	/** Millimetres to printer points (1/72 inch). */
	public static int scale(int value) {
		return reutil.UtilI.getPixeles(value);
	}

	/** Millimetres to printer points (1/72 inch). */
	public static int toPixels(int value) {
		// Makes the same single call as scale and toUnits, so all three give equal results for
		// equal input.
		return reutil.UtilI.getPixeles(value);
	}

	/** Millimetres to printer points (1/72 inch). */
	public int toUnits(int value) {
		return reutil.UtilI.getPixeles(value);
	}
}
