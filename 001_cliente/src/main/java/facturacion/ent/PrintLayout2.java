package facturacion.ent;

import java.io.Serializable;

public class PrintLayout2 implements Serializable {
	public int offsetX;
	public int offsetY;
	public int orientation;
	public int paperHeight;
	public int paperWidth;

	public void init() {
	}
}
