/*
 * Serializable print layout for a cover letter: paper size and orientation, font, position
 * offsets, line spacing, logo and signer placement, header and footer texts, and Vectors for body
 * text and footer items that start empty. The int fields act as flags or measures, and this code
 * gives no meaning to the five spare ints.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class CoverLetterPrintConfig implements Serializable {
	public int adjustX;
	public int adjustY;
	public Vector bodyText = new Vector();
	public int centerLines;
	public int firstLineIsTitle;
	public int firstLineX;
	public int firstLineY;
	public String fontName = "";
	public int fontSize;
	public Vector footerItems = new Vector();
	public String footerLine = "";
	public int footerSingleLine;
	public String headerText = "";
	public int landscape;
	public int lineSpacing;
	public int logoOnRight;
	public int paperHeight;
	public int paperWidth;
	public int printLogo;
	public int signerOnLeft;
	public int signerPosition;
	public int spareFifth;
	public int spareFirst;
	public int spareFourth;
	public int spareSecond;
	public int spareThird;
}
