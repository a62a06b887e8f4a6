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

	public void normalize() {
	}

	/** Millimetres to printer points (1/72 inch). */
	public static int toPoints(int value) {
		return reutil.UtilI.getPixeles(value);
	}
}
