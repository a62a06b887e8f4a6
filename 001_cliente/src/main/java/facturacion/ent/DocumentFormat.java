/*
 * Print layout for a document: page size, print mode, font and the x, y or right-edge position of
 * each printed field. prepare turns the stored page size into printer points before printing.
 * reset puts every instance field back to its declared default in place, so one object can be
 * reused between layouts.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class DocumentFormat implements Serializable {
	public static final int OUTPUT_FORM = 1;
	public static final int OUTPUT_TICKET = 2;
	public int activityX;
	public int activityY;
	public int addressX;
	public int addressY;
	public int amountRight;
	public int cityLabelX;
	public int cityX;
	public int cityY;
	public int codeHeaderX;
	public int codeX;
	public int commentX;
	public int commentY;
	public int customerX;
	public int customerY;
	public int dateX;
	public int dateY;
	public int dayX;
	public int dayY;
	public int descriptionRight;
	public int descriptionX;
	public int detailHeaderX;
	public int discountLabelRight;
	public int discountLabelY;
	public int discountRight;
	public int discountTotalRight;
	public int discountTotalY;
	public int districtX;
	public int districtY;
	public int emailX;
	public int emailY;
	public int exemptLabelRight;
	public int exemptLabelY;
	public int exemptRight;
	public int exemptY;
	public int expiryX;
	public int expiryY;
	public int extraTextX;
	public int extraTextY;
	public int extrasLabelRight;
	public int extrasStep;
	public int extrasValueRight;
	public int extrasY;
	public int fillLines;
	public int folioX;
	public int folioY;
	public int fontIndex;
	public int footnoteX;
	public int footnoteY;
	public int guideX;
	public int guideY;
	public int headerRowY;
	public int headerX;
	public int headerY;
	public int itemNumberX;
	public String legend = "";
	/**
	 * The one decimal setting; it starts at BigDecimal.ZERO, which reset restores.
	 */
	public BigDecimal lineHeight = BigDecimal.ZERO;
	public int linesBottom;
	public int linesTop;
	public int mobileX;
	public int mobileY;
	public int monthX;
	public int monthY;
	public int netLabelRight;
	public int netRight;
	public int netY;
	public int numberX;
	public int numberY;
	public int orderX;
	public int orderY;
	public int outputType;
	public int pageHeight;
	public int pageWidth;
	public int printMode;
	public int paymentX;
	public int paymentY;
	public int phoneLabelX;
	public int phoneX;
	public int phoneY;
	public int priceHeaderX;
	public int priceRight;
	public int quantityHeaderX;
	public int quantityX;
	public int referenceX;
	public int referenceY;
	public int remarksX;
	public int remarksY;
	public int rutLabelX;
	public int rutX;
	public int rutY;
	public int salespersonX;
	public int salespersonY;
	public int subtotalRight;
	public int subtotalY;
	public int taxLabelRight;
	public int taxRateRight;
	public int taxRateY;
	public int taxRight;
	public int taxY;
	public int totalHeaderX;
	public int totalLabelRight;
	public int totalRight;
	public int totalY;
	public int unitX;
	public int wordsNextX;
	public int wordsNextY;
	public int wordsPrefix;
	public int wordsRight;
	public int wordsX;
	public int wordsY;
	public int yearDigitX;
	public int yearDigitY;
	public int yearShortX;
	public int yearShortY;
	public int yearX;
	public int yearY;

	/** Before printing: the page, stored in mm (letter, 216 x 279, while not set), in printer points. */
	public void prepare() {
		// Converts in place, so call it once per loaded format: a second call would scale the
		// points again. A zero side takes letter size, 216 mm giving 612 and 279 mm giving 791.
		pageWidth = toUnits(pageWidth == 0 ? 216 : pageWidth);
		pageHeight = toUnits(pageHeight == 0 ? 279 : pageHeight);
	}

	/** Every field back to a new format's value. */
	public void reset() {
		try {
			// getFields lists public fields only, which is every field here; statics are skipped
			// so the constants stay untouched. Each field takes the value of a freshly built
			// instance, so the defaults are those of the declarations.
			for (java.lang.reflect.Field f : DocumentFormat.class.getFields())
				if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) f.set(this, f.get(new DocumentFormat()));
		} catch (IllegalAccessException e) {
			// Every field read and written is public; wrapping spares callers a checked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The int product value * 72 is divided by 25.4 in double arithmetic and rounded: 216 gives
	 * 15552 / 25.4 = 612.28, so 612.
	 */
	public int toUnits(int value) {
		return (int) Math.round(value * 72 / 25.4);
	}
}
