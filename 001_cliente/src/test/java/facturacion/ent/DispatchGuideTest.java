package facturacion.ent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class DispatchGuideTest {

	private static DocumentLine line(int lineType, String quantity, String unitPrice, String percentage) {
		DocumentLine l = new DocumentLine();
		l.lineType = lineType;
		l.quantity = new BigDecimal(quantity);
		l.unitPrice = new BigDecimal(unitPrice);
		l.percentage = new BigDecimal(percentage);
		l.description = "Descuento";
		return l;
	}

	// A note's percentage discount, loaded after a second note's items, covers every item of the guide, once.
	@Test
	void noteDiscountIsTakenOverAllGuideItems() {
		DispatchGuide guide = new DispatchGuide();
		guide.addLine(line(0, "2", "1000", "0"));
		guide.addLine(line(0, "1", "500", "0"));
		Vector note = new Vector();
		note.add(line(2, "0", "0", "10"));
		DocumentLine.adjust(guide, guide.lines, note);
		DocumentLine.adjust(guide, guide.lines, note);
		assertEquals(3, guide.lines.size());
		assertEquals(new BigDecimal("250"), ((DocumentLine) guide.lines.get(2)).total);
	}

	// "M": the price is the cost times (1 + margin); "D": the cost divided by (1 - margin).
	@Test
	void marginByMarginType() {
		assertEquals(0, new BigDecimal("25").compareTo(PriceList.margin(new BigDecimal("1250"), new BigDecimal("1000"), "M")));
		assertEquals(0, new BigDecimal("20").compareTo(PriceList.margin(new BigDecimal("1250"), new BigDecimal("1000"), "D")));
	}
}
