package facturacion.ent;

import java.io.Serializable;

public class PageMetrics implements Serializable {
	public int adjustX;
	public int adjustY;
	public String closingText = "";
	public String fontName = "";
	public int fontSize;
	public int headerFontSize;
	public String headerOptions = "";
	public String headerStyle = "";
	public String headerText = "";
	public int height;
	public String introText = "";
	public int offsetX;
	public int offsetY;
	public int orientation;
	public int sheetHeight;
	public int sheetWidth;
	public String textAfter = "";
	public String textBefore = "";
	public String title = "";
	public int titleX;
	public int titleY;
	public int totalHeight;
	public int uppercaseDetails;
	public int width;
	public int wrapDescription;

	/** Before printing: the sheet (sheetWidth and sheetHeight, in mm; letter while not set) in printer points. */
	public void init() {
		width = toPoints(sheetWidth == 0 ? 216 : sheetWidth);
		height = toPoints(sheetHeight == 0 ? 279 : sheetHeight);
	}

	/** Millimetres to printer points (1/72 inch). */
	public static int toPoints(int value) {
		return reutil.UtilI.getPixeles(value);
	}
}
