/*
 * Serializable print layout with texts, font, margins, page size, offsets, many show flags and
 * body, footer item and paragraph vectors that start empty. prepare overwrites pageWidth,
 * pageHeight, offsetX and offsetY with point values in the same fields. It must run once for each
 * loaded object, because a second call would convert the already converted values again.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class PrintConfig implements Serializable {
	public int adjustX;
	public int adjustY;
	public String afterText = "";
	public int alignment;
	public String beforeText = "";
	public Vector body = new Vector();
	public int bottomAlign;
	public int cornerX;
	public int cornerY;
	public String fontName = "";
	public int fontSize;
	public Vector footerItems = new Vector();
	public int footerMode;
	public String footerText = "";
	public int gutter;
	public int id;
	public int inactive;
	public int justified;
	public int landscape;
	public String leftText = "";
	public int lineSpacing;
	public int marginBottom;
	public int marginLeft;
	public int marginRight;
	public int marginTop;
	public int modality;
	public String name = "";
	public int offsetX;
	public int offsetY;
	public int orientation;
	public int pageHeight;
	public int pageNumbers;
	public int pageWidth;
	public int paperHeight;
	public int paperWidth;
	public Vector paragraphs = new Vector();
	public int printFooter;
	public int printLetterhead;
	public int rightAlign;
	public int sellerPosition;
	public int showAddress;
	public int showCity;
	public int showCommune;
	public int showFax;
	public int showItemCodes;
	public int showPhone;
	public String singleLineText = "";
	public int spacingAfter;
	public int spacingBefore;
	public String topText = "";
	public int totalHeight;
	public int uppercase;

	/** The page (letter, 216 x 279, while not set) and its offsets are set in millimetres; the preview and printer draw in points. */
	public void prepare() {
		// A zero width means it was not set and becomes 216 before conversion; any other width is
		// converted as stored.
		pageWidth = Units.toPoints(pageWidth == 0 ? 216 : pageWidth);
		pageHeight = Units.toPoints(pageHeight == 0 ? 279 : pageHeight);
		// The offsets get no default, and marginLeft, marginTop and the other margins are left in
		// their stored units.
		offsetX = Units.toPoints(offsetX);
		offsetY = Units.toPoints(offsetY);
	}
}
