package facturacion.ent;

import java.io.Serializable;

public class PageSettings implements Serializable {
	public String fontName = "";
	public int height;
	public int pageNumberX;
	public int pageNumberY;
	public int tableStyle;
	public int topMargin;
	public int width;

	/** Before printing: the page in printer points (letter, 216 x 279 mm, while not set). */
	public void prepare() {
		if (width == 0) width = reutil.UtilI.getPixeles(216);
		if (height == 0) height = reutil.UtilI.getPixeles(279);
	}
}
