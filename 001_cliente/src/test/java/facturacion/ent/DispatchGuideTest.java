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

	// With prices with VAT (taxed 1) the taxed total holds its VAT; a margin raises every price by its percent.
	@Test
	void guideTotalsWithPricesWithVatAndAMargin() {
		DispatchGuide guide = new DispatchGuide();
		guide.taxed = 1;
		guide.addLine(line(0, "2", "1190", "0"));
		guide.recalculate();
		assertEquals(new BigDecimal("2000"), guide.totals.net);
		assertEquals(new BigDecimal("2380"), guide.totals.total);
		guide.applyAdjustment(new BigDecimal("10"));
		assertEquals(new BigDecimal("2618"), guide.totals.total);
	}

	// A guide shows corrected quantities and a changed purchase order; the guides an invoice bills are one list its pickers exclude by key.
	@Test
	void guideCorrectionsAndBilledGuides() {
		DispatchGuide guide = new DispatchGuide();
		DocumentLine l = line(0, "5", "100", "0");
		l.deliveredQuantity = new BigDecimal("5");
		guide.addLine(l);
		assertEquals(false, guide.hasCorrectedQuantities());
		l.deliveredQuantity = new BigDecimal("4");
		assertEquals(true, guide.hasCorrectedQuantities());
		guide.originalPurchaseOrder = guide.purchaseOrder = "OC-7";
		assertEquals(false, guide.isPurchaseOrderModified());
		guide.purchaseOrder = "OC-8";
		assertEquals(true, guide.isPurchaseOrderModified());
		Invoice invoice = new Invoice();
		invoice.addGuideRef(new DocRef(12, DocumentTypes.DISPATCH_GUIDE));
		CreditNote key = (CreditNote) DispatchGuideLine.toKeys(invoice.guides).get(0);
		assertEquals(12, key.number);
		invoice.removeGuideLink(0);
		assertEquals(0, invoice.guideRefs.size());
	}

	// A production order's raw materials come from each product's bill of materials, numbered under their product.
	@Test
	void productionOrderRawMaterialsUnderTheirProduct() {
		ProductionOrder order = new ProductionOrder();
		for (int p = 1; p <= 2; p++) {
			BomComponent a = new BomComponent(), b = new BomComponent();
			a.productId = 10 * p;
			b.productId = 10 * p + 1;
			a.quantity = b.quantity = new BigDecimal("2");
			a.unitCost = new BigDecimal("150");
			order.addProduct(line(0, "1", "0", "0"), new Vector(java.util.List.of(a, b)));
		}
		assertEquals(4, order.getRawMaterials().size());
		order.removeRawMaterial(1, 1);
		DocumentLine m = (DocumentLine) order.getRawMaterials().get(0);
		assertEquals(11, m.productId);
		assertEquals(1, m.subLineNumber);
		order.removeProduct(0);
		m = (DocumentLine) order.getRawMaterials().get(0);
		assertEquals(20, m.productId);
		assertEquals(1, m.lineNumber);
		assertEquals(new BigDecimal("300"), m.total);
	}
}
