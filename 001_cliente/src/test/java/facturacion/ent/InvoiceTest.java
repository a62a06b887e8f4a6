package facturacion.ent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class InvoiceTest {

	private static DocumentLine line(int lineType, String quantity, String unitPrice, String discountPercent, int exempt) {
		DocumentLine l = new DocumentLine();
		l.lineType = lineType;
		l.quantity = new BigDecimal(quantity);
		l.unitPrice = new BigDecimal(unitPrice);
		l.discountPercent = new BigDecimal(discountPercent);
		l.tax = new Impuesto();
		l.tax.exempt = exempt;
		return l;
	}

	@Test
	void recalculateSplitsNetAndExemptLessDiscountsAndAddsVat() {
		Invoice invoice = new Invoice();
		invoice.documentType = DocumentTypes.FACTURA_ELECTRONICA;
		invoice.lines.add(line(0, "2", "1000", "10", 0));
		invoice.lines.add(line(0, "1", "500", "0", 1));
		DocumentLine discount = line(2, "0", "0", "0", 0);
		discount.total = new BigDecimal("100");
		invoice.lines.add(discount);
		DocumentLine text = line(10, "0", "0", "0", 0);
		text.total = new BigDecimal("999");
		invoice.lines.add(text);
		invoice.recalculate();
		assertEquals(new BigDecimal("1800"), ((DocumentLine) invoice.lines.get(0)).total);
		assertEquals(new BigDecimal("1700"), invoice.totals.net);
		assertEquals(new BigDecimal("500"), invoice.totals.exempt);
		assertEquals(new BigDecimal("323"), invoice.totals.vat);
		assertEquals(new BigDecimal("2523"), invoice.getTotal());
	}

	@Test
	void exemptDocumentTypeHasNoVat() {
		Invoice invoice = new Invoice();
		invoice.documentType = DocumentTypes.FACTURA_EXENTA_ELECTRONICA;
		invoice.lines.add(line(0, "3", "100", "0", 0));
		invoice.recalculate();
		assertEquals(BigDecimal.ZERO, invoice.totals.vat);
		assertEquals(new BigDecimal("300"), invoice.totals.total);
	}
	@Test
	void quotePercentDiscountIsTakenFromItemsOfItsKindBeforeVat() {
		Quote quote = new Quote();
		quote.initSections(0, 0, 0, 0);
		ItemGroup table = (ItemGroup) ((QuoteGroup) quote.sections.get(1)).tables.get(0);
		quote.addLine(line(0, "1", "1000", "0", 0), table);
		quote.addLine(line(0, "1", "500", "0", 1), table);
		DocumentLine discount = line(2, "1", "0", "0", 0);
		discount.percent = new BigDecimal("10");
		quote.addAdjustment(discount);
		assertEquals(new BigDecimal("1500"), quote.getSubtotal());
		assertEquals(new BigDecimal("100"), discount.total);
		assertEquals(new BigDecimal("900"), quote.totals.net);
		assertEquals(new BigDecimal("500"), quote.totals.exempt);
		assertEquals(new BigDecimal("171"), quote.totals.vat);
		assertEquals(new BigDecimal("1571"), quote.totals.total);
	}

	@Test
	void checkTotalsMeasuresTypedVatAndTotalAgainstTheRest() {
		Invoice invoice = new Invoice();
		invoice.totals.net = new BigDecimal("1000");
		invoice.totals.exempt = new BigDecimal("200");
		invoice.totals.vat = new BigDecimal("193");
		invoice.totals.extraTax = new BigDecimal("50");
		invoice.totals.total = new BigDecimal("1440");
		invoice.checkTotals();
		assertEquals(3, invoice.totals.vatDifference);
		assertEquals(3, invoice.totals.totalDifference);
	}
}
