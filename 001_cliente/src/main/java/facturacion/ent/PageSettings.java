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

	public void prepare() {
	}
}
