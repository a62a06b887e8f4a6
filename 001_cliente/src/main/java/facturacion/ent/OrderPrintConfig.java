/*
 * Serializable print layout for orders: flags, sizes, texts, and Vectors of annotations, footer
 * items and signers. prepare overwrites the millimetre page, paper, adjustment and logo fields
 * with their point values in place. It must therefore run once before printing, since a second
 * call would treat points as millimetres.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class OrderPrintConfig implements Serializable {
	public String additionalText = "";
	public int adjustX;
	public int adjustY;
	public String afterDetailsText = "";
	public Vector annotations = new Vector();
	public String beforeDetailsText = "";
	public int centerLines;
	public int copies;
	public String copiesText = "";
	public String customFooter = "";
	public int detailFontSize;
	public int detailLines;
	public int firstLineX;
	public int firstLineY;
	public int fiscalYearNumbering;
	public String fontName = "";
	public int fontSize;
	public String footNote = "";
	public String footer = "";
	public Vector footerItems = new Vector();
	public String footerLine = "";
	public int footerLines;
	public int footerSpread;
	public int gridLevel;
	public String headerAlignH = "";
	public String headerAlignV = "";
	public int headerBold;
	public int headerBorder;
	public int headerCentered;
	public String headerContent = "";
	public int headerFontSize;
	public int headerFramed;
	public int headerLines;
	public int headerSpacing;
	public String headerText = "";
	public int headerTitle;
	public int id;
	public String isoCode = "";
	public int itemFontSize;
	public int landscape;
	public int layoutMode;
	public String leftTotalsText = "";
	public int leftTotalsTitle;
	public int lineSpacing;
	public int logoHeight;
	public int logoMaxHeight;
	public int logoMaxWidth;
	public int logoRight;
	public int logoWidth;
	public String note = "";
	public int offsetX;
	public int offsetY;
	public int pageBottom;
	public int pageHeight;
	public int pageWidth;
	public int paperHeight;
	public int paperWidth;
	public int printAreaSize;
	public int printLogo;
	public int showAddress;
	public int showApprover;
	public int showBusinessLine;
	public int showCity;
	public int showCommune;
	public int showCostCenter;
	public int showCustomer;
	public int showDate;
	public int showDetail;
	public int showDueDate;
	public int showFax;
	public int showInternalCodes;
	public int showIssuer;
	public int showItemNumbers;
	public int showLineNumbers;
	public int showLogo;
	public int showNumber;
	public int showPhone;
	public int showPhone2;
	public int showRequester;
	public int showSupplierCodes;
	public int showTaxes;
	public int showTotals;
	public int showYear;
	public Vector signers = new Vector();
	public int singleLineFooter;
	public String style = "";
	public int titleFontSize;
	public int upperCaseDetails;
	public int useCustomFooter;
	public int wrapDescription;

	/**
	 * Millimetres to points by 72/25.4, rounded. For example, 216 gives 15552/25.4 = 612.28, so
	 * 612. Note that value*72 is int arithmetic before the division.
	 */
	public int fromMillimeters(int value) {
		return (int) Math.round(value * 72 / 25.4);
	}

	/**
	 * Same formula as fromMillimeters, computed here rather than through reutil.UtilI.getPixeles,
	 * which toPoints and prepare use.
	 */
	public int mmToPoints(int value) {
		return (int) Math.round(value * 72 / 25.4);
	}

	/** Page, paper (letter while not set), adjustment and logo are set in millimetres; the order and invoice printers draw in points. */
	public void prepare() {
		// Each field is replaced by its converted value, so from here on pageWidth and the others
		// hold points, not millimetres.
		pageWidth = toPoints(pageWidth == 0 ? 216 : pageWidth);
		pageHeight = toPoints(pageHeight == 0 ? 279 : pageHeight);
		pageBottom = pageHeight; // the page's foot, which PurchaseOrderPrinter pages down to
		if (itemFontSize == 0) itemFontSize = 9; // the lines' font while not set, as InvoicePrinter's
		paperWidth = toPoints(paperWidth == 0 ? 216 : paperWidth);
		paperHeight = toPoints(paperHeight == 0 ? 279 : paperHeight);
		// Offsets are derived from adjustX and adjustY, which are left in millimetres, so these
		// two lines give the same result however often they run.
		offsetX = toPoints(adjustX);
		offsetY = toPoints(adjustY);
		// Unlike page and paper, the logo sizes get no letter default, and logoMaxWidth and
		// logoMaxHeight are not converted here.
		logoWidth = toPoints(logoWidth);
		logoHeight = toPoints(logoHeight);
	}

	/** Millimetres to printer points (1/72 inch). */
	public int toPoints(int value) {
		return reutil.UtilI.getPixeles(value);
	}
}
