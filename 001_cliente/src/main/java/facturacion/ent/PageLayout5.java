package facturacion.ent;

import java.io.Serializable;

public class PageLayout5 implements Serializable {
	public int adjustX;
	public int adjustY;
	public String afterText = "";
	public String beforeText = "";
	public String fontName = "";
	public int fontSize;
	public String footerText = "";
	public String header = "";
	public int headerPaddingBottom;
	public int headerPaddingTop;
	public int height;
	public String introText = "";
	public int offsetX;
	public int offsetY;
	public int orientation;
	public int porteX;
	public int porteY;
	public String title = "";
	public int titlePosition;
	public int titlePosition2;
	public int totalHeight;
	public int uppercase;
	public int width;
	public int wrapDescription;

	/** Before printing: the paper (porteX x porteY mm; letter, 216 x 279, while not set) in printer points. */
	public void normalize() {
		width = toPoints(porteX == 0 ? 216 : porteX);
		height = toPoints(porteY == 0 ? 279 : porteY);
	}

	/** Millimetres to printer points (1/72 inch). */
	public static int toPoints(int value) {
		return reutil.UtilI.getPixeles(value);
	}
}
