/*
 * Serializable print format with layout, font, header, footer and display flags, many kept under
 * both English and Spanish names. initialize converts the millimetre paper, print-area and
 * adjustment fields into point values and stores each under both of its names. Call it again after
 * changing those inputs, because nothing else updates the derived fields. Other paired names, such
 * as fontSize/tamanoFuente or lineSpacing/interlineado, are not synchronized here.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class FormatoImpresion implements Serializable {
	/**
	 * Signature codes run from 1 to 3; nothing here checks signatureMode against them.
	 */
	public static final int SIGNATURE_FULL = 3;
	public static final int SIGNATURE_LINE = 1;
	public static final int SIGNATURE_TEXT = 2;
	public int adjustX;
	public int adjustY;
	public int ajustarTexto;
	public int alineacion;
	public int alto;
	public int altoPagina;
	public int ancho;
	public int anchoPagina;
	public int bodyHeight;
	public int centerLines;
	public int cursiva;
	public String customFooter = "";
	public int desplazamientoX;
	public int desplazamientoY;
	public int detailFontSize;
	public int escalado;
	public int firstLineIsTitle;
	public int firstLineX;
	public int firstLineY;
	public String fontName = "";
	public int fontSize;
	public String footer = "";
	public Vector footerItems = new Vector();
	public int footerSingleLine;
	public String footerText = "";
	public String fuente = "";
	public int gridLevel;
	public String headerAlignment = "";
	public int headerBold;
	public int headerBorder;
	public int headerFontSize;
	public int headerFramed;
	public String headerText = "";
	public int interlineado;
	public int itemFontSize;
	public int landscape;
	public int lineSpacing;
	public int logoHeight;
	public int logoMaxHeight;
	public int logoMaxWidth;
	public int logoOnRight;
	public int logoWidth;
	public int margenIzquierdoTexto;
	public int margenSuperiorTexto;
	public int maxPages;
	public int mostrarLogo;
	public int negrita;
	public int offsetX;
	public int offsetY;
	public int pageHeight;
	public int pageWidth;
	public int paperHeight;
	public int paperWidth;
	public String postTotalsText = "";
	public String preItemsText = "";
	public int printAreaSize;
	public int printLogo;
	public int showAddress;
	public int showCity;
	public int showCodes;
	public int showCommune;
	public int showCostCenter;
	public int showFax;
	public int showItemCodes;
	public int showItemNumbers;
	public int showLineNumbers;
	public int showLogo;
	public int showPhone;
	public int signatureLeft;
	public int signatureMode;
	public int subrayado;
	public int subtitleFontSize;
	public int tamanoFuente;
	public String textAfterDetails = "";
	public String textBeforeDetails = "";
	public String textLeftOfTotals = "";
	public String textoPie = "";
	public String textoPieDefecto = "";
	public int titleFontSize;
	public String topText = "";
	public int uppercaseDetails;
	public int usarTextoPie;
	public int useCustomFooter;
	public int vendorOnLeft;
	public int vendorPosition;
	public int wrapDescription;

	/** The paper (letter while not set), its adjustment and print area are set in millimetres; the printers draw in points, under either name. */
	public void initialize() {
		// Chained assignment gives both names the same converted width, and an unset paperWidth of
		// 0 falls back to 216 mm.
		pageWidth = anchoPagina = toPoints(paperWidth == 0 ? 216 : paperWidth);
		pageHeight = altoPagina = toPoints(paperHeight == 0 ? 279 : paperHeight);
		// Must follow the height line, because a zero printAreaSize reuses the already converted
		// pageHeight instead of converting again.
		bodyHeight = printAreaSize == 0 ? pageHeight : toPoints(printAreaSize);
		// The adjustments have no fallback value, unlike the paper sizes; they are converted as
		// given.
		offsetX = desplazamientoX = toPoints(adjustX);
		offsetY = desplazamientoY = toPoints(adjustY);
	}

	/** Millimetres to printer points (1/72 inch). */
	public static int toPoints(int value) {
		// Delegates to the shared converter, so these values match ExpensePrintConfig.normalize
		// for the same millimetre inputs.
		return reutil.UtilI.getPixeles(value);
	}
}
