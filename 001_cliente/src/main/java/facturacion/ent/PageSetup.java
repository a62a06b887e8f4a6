package facturacion.ent;

import java.io.Serializable;

public class PageSetup implements Serializable {
	public String companyText = "";
	public String fontName = "";
	public int fontSize;
	public String headerText = "";
	public int height;
	public int noteFontSize;
	public String noteText = "";
	public String observationsText = "";
	public int offsetX;
	public int offsetY;
	public int orientation;
	public int pageHeight;
	public int pageWidth;
	public int width;

	/** Before printing: the page (pageWidth and pageHeight, in mm; letter while not set) in printer points. */
	public void initialize() {
		width = toPoints(pageWidth == 0 ? 216 : pageWidth);
		height = toPoints(pageHeight == 0 ? 279 : pageHeight);
	}

	/** Millimetres to printer points (1/72 inch). */
	public static int toPoints(int value) {
		return reutil.UtilI.getPixeles(value);
	}
}
