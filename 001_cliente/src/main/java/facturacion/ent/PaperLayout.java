package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class PaperLayout implements Serializable {
	public int adjustX;
	public int adjustY;
	public String afterText = "";
	public Vector annotations = new Vector();
	public String beforeText = "";
	public int descriptionWrap;
	public String font = "";
	public String fontName = "";
	public String footerText = "";
	public int gridDensity;
	public String headerText = "";
	public int height;
	public int offsetX;
	public int offsetY;
	public int orientation;
	public int pageLimit;
	public int paperHeight;
	public int paperWidth;
	public int printArea;
	public int printHeight;
	public Vector signatures = new Vector();
	public int uppercase;
	public int width;

	/** Before printing: the paper (mm; letter, 216 x 279, while not set), its print area and adjustment in printer points; the font and texts its window sets. */
	public void normalize() {
		offsetX = toPoints(adjustX);
		offsetY = toPoints(adjustY);
		fontName = font;
		headerText = beforeText;
		footerText = afterText;
		if (paperWidth == 0) paperWidth = 216;
		if (paperHeight == 0) paperHeight = 279;
		width = toPoints(paperWidth);
		height = toPoints(paperHeight);
		printHeight = toPoints(printArea == 0 ? paperHeight : printArea);
	}

	/** Millimetres to printer points (1/72 inch). */
	public static int toPoints(int value) {
		return reutil.UtilI.getPixeles(value);
	}
}
