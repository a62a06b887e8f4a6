/*
 * Holds page, body, grid and text settings for a printed layout, plus untyped annotation and
 * signature Vectors; applyDefaults derives the point sizes from the millimetre ones.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class PrintSettings2 implements Serializable {
	public Vector annotations = new Vector();
	public int bodyWidth;
	public String fontName = "";
	public String footerText = "";
	public int gridStyle;
	public String headerText = "";
	public String notes = "";
	public int offsetX;
	public int offsetY;
	public int orientation;
	public int pageHeight;
	public int pageWidth;
	public int paperHeight;
	public int paperWidth;
	public int printAreaSize;
	public int rightAlignAmounts;
	public int rowsPerPage;
	public Vector signatures = new Vector();
	public int uppercaseDetails;

	/** The paper (letter while not set), its adjustment and print area are set in millimetres; the voucher printer draws in points. */
	public void applyDefaults() {
		pageWidth = fromMillimeters(paperWidth == 0 ? 216 : paperWidth);
		pageHeight = fromMillimeters(paperHeight == 0 ? 279 : paperHeight);
		// Runs after pageHeight is set, so an unset print area takes the page height already in
		// points.
		bodyWidth = printAreaSize == 0 ? pageHeight : fromMillimeters(printAreaSize);
		offsetX = fromMillimeters(offsetX);
		offsetY = fromMillimeters(offsetY);
	}

	public static int fromMillimeters(int value) {
		// Uses 72 points per 25.4 mm; value * 72 is integer arithmetic before the double division,
		// e.g. 216 * 72 = 15552, / 25.4 = 612.28, rounded to 612.
		return (int) Math.round(value * 72 / 25.4);
	}
}
