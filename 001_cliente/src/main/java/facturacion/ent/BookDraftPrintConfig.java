package facturacion.ent;

import java.io.Serializable;

public class BookDraftPrintConfig implements Serializable {
	public String fontName = "";
	public int pageNumberX;
	public int pageNumberY;
	public int paperHeight;
	public int paperWidth;
	public int showVatSummary;
	public int showVatSurcharges;
	public int singleLineName;
	public int topMargin;

	/** The sizes and positions are entered in millimetres; the printers work in points (1/72 inch). */
	public void prepare() {
		paperWidth = reutil.UtilI.getPixeles(paperWidth);
		paperHeight = reutil.UtilI.getPixeles(paperHeight);
		topMargin = reutil.UtilI.getPixeles(topMargin);
		pageNumberX = reutil.UtilI.getPixeles(pageNumberX);
		pageNumberY = reutil.UtilI.getPixeles(pageNumberY);
	}
}
