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

	/** The sheet's measures in printer points (a letter sheet when none is set). */
	public void init() {
		if (sheetWidth == 0) sheetWidth = 216;
		if (sheetHeight == 0) sheetHeight = 279;
		width = toPoints(sheetWidth);
		height = toPoints(sheetHeight);
	}

	/** Millimetres to printer points (1/72 inch). */
	public static int toPoints(int value) {
		return reutil.UtilI.getPixeles(value);
	}
}
