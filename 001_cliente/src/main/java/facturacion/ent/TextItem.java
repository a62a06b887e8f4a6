/*
 * Serializable text placed at x, y, with alignment, a bold flag, color and font size.
 */
package facturacion.ent;

import java.io.Serializable;

public class TextItem implements Serializable {
	public int alignment;
	public int bold;
	public int color;
	public int fontSize;
	public String text = "";
	public int x;
	public int y;
}
