/*
 * Holds the print layout of a work order in public serializable fields: page and paper sizes,
 * offsets, logo placement and limits, fonts, title, header and footer texts, and int switches for
 * which contact fields are shown. Strings and vectors start empty, so readers need no null checks.
 * Int fields start at zero, which fillDefaults treats as unset for the page size and the item font
 * size.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class WorkOrderConfig implements Serializable {
	public int addressMode;
	public int adjustX;
	public int adjustY;
	public int centerLines;
	public String comments = "";
	public String customFooter = "";
	public String defaultFooter = "";
	public int detailFontSize;
	public int firstLineTitle;
	public int firstLineX;
	public int firstLineY;
	public String fontName = "";
	public int fontSize;
	public Vector footerItems = new Vector();
	public int footerSingleLine;
	public String footerText = "";
	public int gridStyle;
	public String headerNote = "";
	public int itemFontSize;
	public int landscape;
	public int lineSpacing;
	public int logoMaxHeight;
	public int logoMaxWidth;
	public int logoRight;
	public int logoX;
	public int logoY;
	public int maxPages;
	public int offsetX;
	public int offsetY;
	public int pageHeight;
	public int pageWidth;
	public int paperHeight;
	public int paperWidth;
	public int printAreaSize;
	public int printLogo;
	public int showAddress;
	public int showBorder;
	public int showCity;
	public int showCommune;
	public int showFax;
	public int showItemCodes;
	public int showItemNumber;
	public int showItemNumbers;
	public int showLogo;
	public int showMobile;
	public int showPhone;
	public int showPhone2;
	public Vector signatures = new Vector();
	public String subtitle = "";
	public String textAfterDetails = "";
	public String textBeforeDetails = "";
	public String textLeftOfTotals = "";
	public String title = "";
	public int titleBold;
	public int titleCentered;
	public int titleX;
	public int titleY;
	public String topText = "";
	public int uppercaseDetails;
	public int useCustomFooter;
	public int wrapDescription;

	/** Values not yet set: the page in printer points, letter (216 x 279 mm), and the lines' font, the detail size its settings window saves (9 while none). */
	public void fillDefaults() {
		// Each size is filled only while it is still zero, so calling fillDefaults again, or after
		// a saved layout is loaded, keeps values that are already set.
		if (pageWidth == 0) pageWidth = scale(216);
		if (pageHeight == 0) pageHeight = scale(279);
		// For example, detailFontSize 0 gives itemFontSize 9 and detailFontSize 11 gives 11; an
		// itemFontSize that is already nonzero is kept as it is.
		if (itemFontSize == 0) itemFontSize = detailFontSize == 0 ? 9 : detailFontSize;
	}

	/** Millimetres to printer points (1/72 inch). */
	public int scale(int value) {
		return reutil.UtilI.getPixeles(value);
	}
}
