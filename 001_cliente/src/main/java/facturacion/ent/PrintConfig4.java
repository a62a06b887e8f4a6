/*
 * Serializable print layout with paper size, adjustments, font, footer items and many print and
 * show flags and texts. load writes the letter default into paperWidth and paperHeight and then
 * derives width and height in points from them. Because the millimetre fields are kept, calling
 * load again gives the same width and height. load does not convert offsetX, offsetY or the pad
 * fields.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class PrintConfig4 implements Serializable {
	public int adjustX;
	public int adjustY;
	public int centerLines;
	public int defaultFirstRowTitle;
	public String defaultFooterText = "";
	public String defaultNotes = "";
	public int detailWrap;
	public int firstLineTitle;
	public int firstLineX;
	public int firstLineY;
	public String fontName = "";
	public int fontSize;
	public Vector footerItems = new Vector();
	public String footerLine = "";
	public int footerSingleLine;
	public String footerText = "";
	public int headerColor;
	public int height;
	public int landscape;
	public int leftTextTitle;
	public int lineSpacing;
	public int logoRight;
	public String notes = "";
	public int offsetX;
	public int offsetY;
	public int padX;
	public int padY;
	public int paperHeight;
	public int paperWidth;
	public int printItemCode;
	public int printItemNumber;
	public int printLogo;
	public int printYear;
	public int showAddress;
	public int showBorder;
	public int showCity;
	public int showCommune;
	public int showFax;
	public int showFooter;
	public int showImage;
	public int showItemNumber;
	public int showPhone;
	public int showProductCode;
	public int showTitle;
	public String terms = "";
	public String textAfterDetails = "";
	public String textBeforeDetails = "";
	public String textLeftOfTotals = "";
	public String title = "";
	public String topText = "";
	public int uppercaseDetails;
	public int useCustomFooter;
	public int width;

	/** Millimetres to printer points (1/72 inch). */
	public static int convert(int value) {
		// Wraps reutil.UtilI.getPixeles, so both page dimensions are converted by one rule.
		return reutil.UtilI.getPixeles(value);
	}

	/** Before printing: the paper (mm; letter, 216 x 279, while not set) in printer points. */
	public void load() {
		// The default is stored back, so after load a paper size that was zero reads 216 by 279
		// rather than zero.
		if (paperWidth == 0) paperWidth = 216;
		if (paperHeight == 0) paperHeight = 279;
		// width and height hold points, while paperWidth and paperHeight stay in millimetres, so
		// the two pairs must not be mixed up.
		width = convert(paperWidth);
		height = convert(paperHeight);
	}
}
