package facturacion.ent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class InvoiceTest {

	private static DocumentLine line(String quantity, String unitPrice, String discountPercent, int exempt) {
		DocumentLine l = new DocumentLine();
		l.quantity = new BigDecimal(quantity);
		l.unitPrice = new BigDecimal(unitPrice);
		l.discountPercent = new BigDecimal(discountPercent);
		l.tax = new Impuesto();
		l.tax.exempt = exempt;
		return l;
	}

	@Test
	void recalculateSplitsNetAndExemptAndAddsVat() {
		Invoice invoice = new Invoice();
		invoice.documentType = DocumentTypes.FACTURA_ELECTRONICA;
		invoice.lines.add(line("2", "1000", "10", 0));
		invoice.lines.add(line("1", "500", "0", 1));
		invoice.recalculate();
		assertEquals(new BigDecimal("1800"), ((DocumentLine) invoice.lines.get(0)).total);
		assertEquals(new BigDecimal("1800"), invoice.totals.net);
		assertEquals(new BigDecimal("500"), invoice.totals.exempt);
		assertEquals(new BigDecimal("342"), invoice.totals.vat);
		assertEquals(new BigDecimal("2642"), invoice.getTotal());
	}

	@Test
	void exemptDocumentTypeHasNoVat() {
		Invoice invoice = new Invoice();
		invoice.documentType = DocumentTypes.FACTURA_EXENTA_ELECTRONICA;
		invoice.lines.add(line("3", "100", "0", 0));
		invoice.recalculate();
		assertEquals(BigDecimal.ZERO, invoice.totals.vat);
		assertEquals(new BigDecimal("300"), invoice.totals.total);
	}
}
