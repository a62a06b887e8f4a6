/*
 * Serializable print format: font, size, line spacing, top, page number position, and flags for
 * the summary and surcharge control.
 */
package facturacion.ent;

import java.io.Serializable;

public class PrintFormat implements Serializable {
	public String fontName = "";
	public int height;
	public int lineSpacing;
	public int pageNumberX;
	public int pageNumberY;
	public int showSummary;
	public int showSurchargeControl;
	public int top;
	public int width;
}
