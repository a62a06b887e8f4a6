/*
 * Serializable rectangle of x, y, width and height, with a color index.
 */
package facturacion.ent;

import java.io.Serializable;

public class ReportField implements Serializable {
	public int colorIndex;
	public int height;
	public int width;
	public int x;
	public int y;
}
