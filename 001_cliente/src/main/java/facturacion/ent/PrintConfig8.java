package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class PrintConfig8 implements Serializable {
	public String fontName = "";
	public String footerText = "";
	public int grid;
	public String headerText = "";
	public int height;
	public int multilineDescriptions;
	public int offsetX;
	public int offsetY;
	public int orientation;
	public int pageLength;
	public int paperHeight;
	public int paperWidth;
	public int printArea;
	public int printableHeight;
	public Vector signatures = new Vector();
	public int uppercase;
	public int width;

	/** Before printing: the paper (mm; letter, 216 x 279, while not set) and its print area in printer points. */
	public void applyDefaults() {
		if (paperWidth == 0) paperWidth = 216;
		if (paperHeight == 0) paperHeight = 279;
		width = toPoints(paperWidth);
		height = toPoints(paperHeight);
		printableHeight = toPoints(printArea == 0 ? paperHeight : printArea);
	}

	/** Millimetres to printer points (1/72 inch). */
	public static int toPoints(int value) {
		return reutil.UtilI.getPixeles(value);
	}
}
