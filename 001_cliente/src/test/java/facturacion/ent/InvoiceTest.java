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
		DocumentLine taxed = line(0, "1", "0", "0", 0);
		taxed.total = new BigDecimal("1000");
		quote.addLine(taxed, table);
		DocumentLine exempt = line(0, "1", "0", "0", 1);
		exempt.total = new BigDecimal("500");
		quote.addLine(exempt, table);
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

	// The purchase windows read the totals right after adding, replacing or removing a line.
	@Test
	void addingReplacingAndRemovingLinesRecalculates() {
		Invoice invoice = new Invoice();
		invoice.addDetail(line(0, "100", "4200", "0", 0));
		invoice.addLine(line(0, "50", "3000", "0", 0));
		assertEquals(new BigDecimal("570000"), invoice.totals.net);
		assertEquals(new BigDecimal("108300"), invoice.totals.vat);
		invoice.setLine(line(0, "10", "3000", "0", 0), 1);
		assertEquals(new BigDecimal("450000"), invoice.totals.net);
		invoice.removeLine(0);
		assertEquals(new BigDecimal("30000"), invoice.totals.net);
		PurchaseOrder order = new PurchaseOrder();
		order.agregarDetalle(line(0, "200", "4100", "0", 0));
		assertEquals(new BigDecimal("820000"), order.totals.net);
		order.eliminarDetalle(0);
		assertEquals(new BigDecimal("0"), order.totals.net);
	}

	// OrdenCompraDialog fills the Spanish names and the supplier's snapshot; the printer reads the English ones.
	@Test
	void anOrderNormalizesWhatItsWindowsNameTwice() {
		PurchaseOrder order = new PurchaseOrder();
		order.fecha = new reutil.Fecha(20261215);
		order.cotizacion = "C-9";
		order.entregaInmediata = 1;
		order.supplierData.businessName = "Aceros";
		order.supplierData.taxId = "96.512.340-7";
		order.datosContacto.contact = "María";
		order.normalize();
		assertEquals(order.fecha, order.issueDate);
		assertEquals("C-9", order.quotation);
		assertEquals(1, order.immediateDelivery);
		assertEquals("Aceros", order.supplier.name);
		assertEquals("96.512.340-7", order.supplier.rut);
		assertEquals("María", order.supplier.contactName);
	}
}
