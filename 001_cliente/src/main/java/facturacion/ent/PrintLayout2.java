package facturacion.ent;

import java.io.Serializable;

public class PrintLayout2 implements Serializable {
	public int offsetX;
	public int offsetY;
	public int orientation;
	public int paperHeight;
	public int paperWidth;

	/** Before printing: the paper in printer points; letter (216 x 279 mm) while not set. */
	public void init() {
		if (paperWidth == 0) paperWidth = reutil.UtilI.getPixeles(216);
		if (paperHeight == 0) paperHeight = reutil.UtilI.getPixeles(279);
	}
}
