package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class PrintConfig5 implements Serializable {
	public int adjustX;
	public int adjustY;
	public int bodyFontSize;
	public int centerLines;
	public String copiesText = "";
	public String customFooter = "";
	public String defaultFooter = "";
	public int firstLineTitle;
	public int firstLineX;
	public int firstLineY;
	public int firstPageNumber;
	public String fontName = "";
	public int fontSize;
	public Vector footerItems = new Vector();
	public int footerSingleLine;
	public String footerText = "";
	public int gridStyle;
	public int headerFontSize;
	public String headerText = "";
	public int horizontal;
	public int legalAlignment;
	public int legalBold;
	public int legalFontSize;
	public int legalMarginBottom;
	public int legalMarginTop;
	public String legalText = "";
	public int legalUnderline;
	public int lineSpacing;
	public int offsetX;
	public int offsetY;
	public int orientation;
	public int pageHeight;
	public int pageWidth;
	public int paperLength;
	public int paperWidth;
	public int printAreaSize;
	public int printableHeight;
	public Vector signatures = new Vector();
	public int upperCase;
	public int useCustomFooter;

	/** The paper (letter while not set), its adjustment and print area are set in millimetres; the payment printer draws in points. */
	public void prepare() {
		bodyFontSize = fontSize; // the body takes the "Porte letra" its window (PrintSettingsDialog3) saves as fontSize
		// the text on top is the window's "Texto Parte Superior": its size, first line as title and centring
		legalText = headerText;
		legalFontSize = headerFontSize;
		legalBold = firstLineTitle;
		legalAlignment = centerLines == 1 ? reutil.Util.CENTRO : reutil.Util.IZQUIERDA;
		pageWidth = Units.toPoints(paperWidth == 0 ? 216 : paperWidth);
		pageHeight = Units.toPoints(paperLength == 0 ? 279 : paperLength);
		printableHeight = printAreaSize == 0 ? pageHeight : Units.toPoints(printAreaSize);
		offsetX = Units.toPoints(adjustX);
		offsetY = Units.toPoints(adjustY);
	}
}
