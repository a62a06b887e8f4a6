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
}
