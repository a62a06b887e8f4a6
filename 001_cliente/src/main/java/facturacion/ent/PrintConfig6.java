/*
 * Serializable print settings: adjustments, first line position and title flag, font name, pitch
 * and size, footer line and items, grid, header text, paper and print area sizes, and signatures.
 * No method here converts them, so all sizes stay as stored.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class PrintConfig6 implements Serializable {
	public int adjustX;
	public int adjustY;
	public int centerLines;
	public String copiesText = "";
	public int firstLineIsTitle;
	public int firstLineX;
	public int firstLineY;
	public String fontName = "";
	public int fontPitch;
	public int fontSize;
	public Vector footerItems = new Vector();
	public String footerLine = "";
	public int footerSingleLine;
	public int grid;
	public String headerText = "";
	public int horizontal;
	public int lineSpacing;
	public int paperHeight;
	public int paperWidth;
	public int printAreaHeight;
	public Vector signatures = new Vector();
	public int uppercase;
}
