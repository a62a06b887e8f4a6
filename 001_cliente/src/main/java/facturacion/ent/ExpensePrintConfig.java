/*
 * Serializable print layout for expenses, with fonts, offsets, header and footer options as ints
 * and strings, and vectors of items, annotations and signatures. Paper sizes are entered in
 * millimetres. normalize derives pageWidth, pageHeight and printableHeight in printer points from
 * them, so call it after setting the paper fields and before reading the derived ones; nothing
 * recomputes them automatically.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class ExpensePrintConfig implements Serializable {
	public int adjustX;
	public int adjustY;
	public Vector annotations = new Vector();
	public int centerLines;
	public String copies = "";
	public String customFooter = "";
	public String defaultFooter = "";
	public int firstLineX;
	public int firstLineY;
	public String fontName = "";
	public int fontSize;
	public int footerMode;
	public int headerBorder;
	public int headerCentered;
	public String headerImage = "";
	public int headerImageHeight;
	public int headerImageWidth;
	public String headerText = "";
	public int horizontal;
	public Vector items = new Vector();
	public int landscape;
	public int lineSpacing;
	public int offsetX;
	public int offsetY;
	public int pageHeight;
	public int pageWidth;
	public int paperHeight;
	public int paperWidth;
	public int pitch;
	public int printArea;
	public int printableHeight;
	public int saveLines;
	public Vector signatures = new Vector();
	public int singleLineMode;
	public String singleLineText = "";
	public int titleFontSize;
	public int titleLine;
	public int uppercase;
	public int useCustomFooter;

	/** Before printing: the paper and its printed length (paperWidth, paperHeight, printArea, in mm; letter while not set) in printer points. */
	public void normalize() {
		pageWidth = reutil.UtilI.getPixeles(paperWidth == 0 ? 216 : paperWidth);
		pageHeight = reutil.UtilI.getPixeles(paperHeight == 0 ? 279 : paperHeight);
		// This must run after pageHeight is set, because a zero printArea copies that already
		// converted height; for example, paperHeight 0 and printArea 0 give printableHeight =
		// getPixeles(279).
		printableHeight = printArea == 0 ? pageHeight : reutil.UtilI.getPixeles(printArea);
	}
}
