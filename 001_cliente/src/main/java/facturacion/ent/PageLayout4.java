/*
 * Serializable page layout: paper size, print area, adjustments, font, surrounding texts and a
 * signatures Vector, with no unit conversion here.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class PageLayout4 implements Serializable {
	public int adjustX;
	public int adjustY;
	public String afterText = "";
	public String beforeText = "";
	public String fontName = "";
	public int gridDensity;
	public int orientation;
	public int paperHeight;
	public int paperWidth;
	public int printAreaHeight;
	public Vector signatures = new Vector();
	public int uppercase;
}
