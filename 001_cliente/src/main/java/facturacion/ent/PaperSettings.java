/*
 * Serializable paper settings: size, offsets, orientation, print area, font, header and footer
 * texts, and a signatures Vector, stored as given.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class PaperSettings implements Serializable {
	public String fontName = "";
	public String footerText = "";
	public int gridStyle;
	public String headerText = "";
	public int height;
	public int offsetX;
	public int offsetY;
	public int orientation;
	public int printArea;
	public Vector signatures = new Vector();
	public int uppercase;
	public int width;
}
